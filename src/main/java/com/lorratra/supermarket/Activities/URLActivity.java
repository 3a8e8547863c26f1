/*
 * Opens a shop from an incoming link. Everything after the first 36 characters of the URI is taken
 * as the shop id. A logged-in user is sent to ShopDetails with that id, and otherwise to
 * LoginActivity. With no data, a non-hierarchical URI or 36 or fewer characters, the activity just
 * shows its layout.
 */
package com.lorratra.supermarket.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.R;

public class URLActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u_r_l);

        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()) {

            String uri = this.getIntent().getDataString();
            Log.e("url",uri);

            String subString="";
            // For example, a 40-character URI gives the last 4 characters as the id, and a shorter
            // one leaves subString empty so nothing is launched.
            if(uri.length()>36){
                subString = uri.substring(36);

            }



            if (!subString.isEmpty()) {
                if (SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
                    Intent intent = new Intent(getApplicationContext(), ShopDetails.class);
                    intent.putExtra("shop_id", subString);
                    intent.putExtra("url", "url");
                    startActivity(intent);
                    // The activity finishes so Back does not return to this screen.
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

                    startActivity(intent);
                    finish();
                }

            }
        }
    }
}
