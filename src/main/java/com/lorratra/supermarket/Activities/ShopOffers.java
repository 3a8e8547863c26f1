/*
 * Shows one shop's best-deal offers in a two-column grid, loaded by a single POST when the screen
 * is created, with a cart icon whose badge shows the cart count. onCreate reads shop_id and
 * shop_name, sets the title and calls getShopOffers. That method's listener builds OfferModels
 * from the reply's productList and passes them to an OfferAdapter in "bestdeal" mode, or shows the
 * empty view. The badge is drawn in onCreateOptionsMenu from the shared
 * HomeActivity.NotificationCountCart. onResume invalidates the menu, so the count is read again
 * each time the screen comes back to the front.
 */
package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Adapters.OfferAdapter;
import com.lorratra.supermarket.Models.OfferModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.Notification.NotificationCountSetClass;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;
import com.lorratra.supermarket.WebServices.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop's best offers (the shop card's "best deal"), in OfferAdapter's "bestdeal" rows. Adding an
 * offer to the cart refreshes this screen's cart badge. Extras: shop_id, shop_name, category_id
 * (may be null and is not needed).
 */
public class ShopOffers extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView nooffers;
    ProgressDialog progressDialog;
    /**
     * Created inside the response listener, so it stays null when the reply is not valid JSON.
     */
    ArrayList<OfferModel> offer_arraylist;
    OfferAdapter offerAdapter;
    User user;
    /**
     * A category_id extra may arrive but is never read here.
     */
    String shop_id, shop_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_offers);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = SharedPrefManager.getInstance(this).getUser();
        recyclerView = findViewById(R.id.recyclerViewList);
        nooffers = findViewById(R.id.nooffers);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        shop_id = getIntent().getStringExtra("shop_id");
        shop_name = getIntent().getStringExtra("shop_name");
        // Empty instead of null, so getParams never sends a null shop_id.
        if (shop_id == null) {
            shop_id = "";
        }
        // For example, shop_name "Fresh Mart" gives "Fresh Mart - Best deals", while a null or
        // empty name gives just "Best deals".
        setTitle(TextUtils.isEmpty(shop_name) ? "Best deals" : shop_name + " - Best deals");

        getShopOffers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge follows HomeActivity.NotificationCountCart, which other screens change.
        invalidateOptionsMenu();
    }

    private void getShopOffers() {
        // A new dialog per call. Each listener dismisses it before doing anything else.
        progressDialog = new ProgressDialog(ShopOffers.this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_SHOP_OFFERS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed reply does not leave the dialog
                        // on screen.
                        progressDialog.dismiss();
                        try {
                            Log.e("shop_offers", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Reset for each reply, so loading again never appends duplicate
                            // offers.
                            offer_arraylist = new ArrayList<>();
                            // A false status skips the loop and leads to the empty view below.
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Every key is required here, malayalam_name and offer_price
                                    // included. One missing key in any entry throws, and then
                                    // nothing is shown, because the adapter is set only after the
                                    // loop.
                                    OfferModel offer = new OfferModel(object.getString("product_id"),
                                            object.getString("product_name"), object.getString("malayalam_name"),
                                            object.getString("originalprice"), object.getString("sellingprice"),
                                            object.getString("product_image"), object.getString("offer_price"),
                                            object.getInt("stock"), object.getString("vendor_name"));
                                    offer_arraylist.add(offer);
                                }
                            }
                            if (offer_arraylist.size() > 0) {
                                nooffers.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // A new adapter for each reply. "bestdeal" picks OfferAdapter's
                                // best-deal rows, whose add-to-cart changes the shared count shown
                                // in the badge.
                                offerAdapter = new OfferAdapter(ShopOffers.this, offer_arraylist, "bestdeal");
                                recyclerView.setAdapter(offerAdapter);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                nooffers.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A failure only shows a toast. Nothing retries, so the grid stays empty until the
                // screen is opened again.
                Toast.makeText(ShopOffers.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // user was loaded in onCreate, before Volley asks for the params.
                params.put("user_id", String.valueOf(user.getId()));
                params.put("shop_id", shop_id);
                return params;
            }
        };
        // Volley delivers the listeners on the main thread, where they update the views.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop_offers, menu);
        MenuItem cart = menu.findItem(R.id.action_cart);
        // The count is read from HomeActivity.NotificationCountCart each time the menu is built,
        // and invalidateOptionsMenu in onResume forces that rebuild.
        NotificationCountSetClass.setAddToCart(this, cart, HomeActivity.NotificationCountCart);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_cart:
                // Returning from the cart resumes this activity, which redraws the badge with the
                // new count.
                startActivity(new Intent(ShopOffers.this, CartlistActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
