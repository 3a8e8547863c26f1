package com.lorratra.supermarket.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.lorratra.supermarket.Fragments.CartListFragment;
import com.lorratra.supermarket.R;

/**
 * Hosts CartListFragment. The fragment writes the item count into subtotal and the amount into
 * textViewTotalAmount, both of this activity's layout.
 */
public class CartlistActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView subtotal, textViewTotalAmount;
    boolean reload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartlist);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("My Cart");
        subtotal = findViewById(R.id.subtotal);
        textViewTotalAmount = findViewById(R.id.textViewTotalAmount);

        if (savedInstanceState == null) {
            showCart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Another screen (product details, checkout) may have changed the cart meanwhile.
        reload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reload) {
            reload = false;
            showCart();
        }
    }

    /**
     * A fresh CartListFragment loads the cart from the server.
     */
    private void showCart() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, CartListFragment.newInstance());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
