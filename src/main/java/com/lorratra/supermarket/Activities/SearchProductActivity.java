/*
 * Hosts SearchProductsFragment in the container view and supplies the toolbar, with an up arrow
 * and a cart icon. The cart badge shows HomeActivity.NotificationCountCart. onResume invalidates
 * the menu, so the badge is rebuilt whenever the screen comes back to the foreground. That picks
 * up a count changed on another screen, such as the cart opened from here.
 */
package com.lorratra.supermarket.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratra.supermarket.Adapters.ProductssearchAdapter;
import com.lorratra.supermarket.Fragments.SearchProductsFragment;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.Notification.NotificationCountSetClass;
import com.lorratra.supermarket.R;

import java.util.ArrayList;

public class SearchProductActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private FragmentTransaction transaction;
    private ArrayList<ProductObject> productList;
    ProductssearchAdapter adapter;
    public  SearchProductsFragment fra;
    private String subcategory_id, subcategory_name = "";
    private User user;
    SearchView searchView;
    public String pdt_query="";
    String tt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // subcategory_name only ever holds "" here, so the title is blank.
        setTitle(subcategory_name);

        user = SharedPrefManager.getInstance(this).getUser();
        fra=new SearchProductsFragment();
        // The transaction uses replace rather than add, so the container holds only one search
        // fragment.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fra);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onCreateOptionsMenu to run again, so the cart badge reads the current static
        // count.
        invalidateOptionsMenu();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pdtsearch, menu);

        MenuItem cart = menu.findItem(R.id.action_cart);
        // The count is a static field on HomeActivity, shared with every screen that reads it.
        NotificationCountSetClass.setAddToCart(this, cart, HomeActivity.NotificationCountCart);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_cart:
                startActivity(new Intent(getApplicationContext(), CartlistActivity.class));
                break;
        }
        // Returns true for all items, including ones not handled here.
        return true;
    }

}
