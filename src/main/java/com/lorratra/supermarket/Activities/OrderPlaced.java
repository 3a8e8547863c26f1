/*
 * Shows the confirmation card after an order is placed. It fills the order id, email and delivery
 * date from intent extras and plays the pop animation on the card. The home button starts
 * HomeActivity and clears the task, and the back key is disabled.
 */
package com.lorratra.supermarket.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.lorratra.supermarket.R;

public class OrderPlaced extends AppCompatActivity {

    TextView order,amount,delivery_date,gmail;
    Button home;
    CardView cardView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);

        order = findViewById(R.id.orderId);
        amount = findViewById(R.id.amt);
        gmail = findViewById(R.id.email);
        delivery_date = findViewById(R.id.delivery_date);
        cardView = findViewById(R.id.card);
        home = findViewById(R.id.back);

         // The three fields are filled only when the "order" extra exists. The other two extras
         // have no checks of their own, so a missing delivery date reads "Delivery On : null".
         if(getIntent().hasExtra("order")){ order.setText((getIntent().getStringExtra("order")));
             gmail.setText(getIntent().getStringExtra("email"));
             delivery_date.setText("Delivery On : "+getIntent().getStringExtra("delivery_date"));
        }

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pop);
        cardView.startAnimation(animation);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),HomeActivity.class));
                finishAffinity();
            }
        });
    }

    /**
     * Left empty so the back key does nothing; the home button is the only way out of this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
