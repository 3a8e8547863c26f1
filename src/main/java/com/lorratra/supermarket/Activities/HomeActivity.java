package com.lorratra.supermarket.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorratra.supermarket.Fragments.CategoryFragment;
import com.lorratra.supermarket.Fragments.EditProfileFragment;
import com.lorratra.supermarket.Fragments.GprsAccessFragment;
import com.lorratra.supermarket.Fragments.HomeFragment;
import com.lorratra.supermarket.Fragments.MyCoupons;
import com.lorratra.supermarket.Fragments.NoDeliveryFragment;
import com.lorratra.supermarket.Fragments.OfferFragment;
import com.lorratra.supermarket.Fragments.PurchaseListFragment;
import com.lorratra.supermarket.Models.CartListModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.Shop_Details;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.Notification.NotificationCountSetClass;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;
import com.lorratra.supermarket.WebServices.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen. Its container shows HomeFragment once the serving store is stored, and the bar
 * below opens the other sections. Fragments opened from the bar or through replaceFragment go on
 * the back stack, so Back returns to the previous section.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Cart badge count, shown on the cart icon of every screen with a cart menu.
     */
    public static int NotificationCountCart;
    public static ArrayList<CartListModel> cartlist = new ArrayList<>();

    Toolbar toolbar;
    TextView nav_home, nav_categories, nav_offers, nav_orders, nav_coupons, nav_profile;
    ProgressDialog progressDialog;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        user = SharedPrefManager.getInstance(this).getUser();

        nav_home = findViewById(R.id.nav_home);
        nav_categories = findViewById(R.id.nav_categories);
        nav_offers = findViewById(R.id.nav_offers);
        nav_orders = findViewById(R.id.nav_orders);
        nav_coupons = findViewById(R.id.nav_coupons);
        nav_profile = findViewById(R.id.nav_profile);

        nav_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefManager.getInstance(HomeActivity.this).isshopId()) {
                    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment)) {
                        showFragment(HomeFragment.newInstance());
                    }
                } else {
                    getShopLocation();
                }
            }
        });
        // Categories and offers are the store's, so they need the stored store.
        nav_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefManager.getInstance(HomeActivity.this).isshopId()) {
                    showSection(CategoryFragment.newInstance());
                } else {
                    getShopLocation();
                }
            }
        });
        nav_offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefManager.getInstance(HomeActivity.this).isshopId()) {
                    showSection(OfferFragment.newInstance());
                } else {
                    getShopLocation();
                }
            }
        });
        nav_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(PurchaseListFragment.newInstance());
            }
        });
        nav_coupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(MyCoupons.newInstance());
            }
        });
        nav_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(EditProfileFragment.newInstance());
            }
        });

        // After a recreation the fragment manager restores the container itself.
        if (savedInstanceState == null) {
            if (SharedPrefManager.getInstance(this).isshopId()) {
                showFragment(HomeFragment.newInstance());
            } else {
                getShopLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        getCartCount();
    }

    /**
     * Puts a fragment in the container on the back stack.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Lets a bar section's pop and replace run as one step (see showSection).
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * A bar section: the back stack is cleared down to the base fragment first, so Back from any
     * section returns to the base screen. Pop and replace run together, so the base fragment is
     * not shown (and reloaded) in between.
     */
    private void showSection(Fragment fragment) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(fragment);
    }

    /**
     * The base fragment of the container, not on the back stack. It may follow a network reply, so
     * a state already saved does not stop it.
     */
    private void showFragment(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The store is looked up from the device's last known location; without the location
     * permission, or with no fix, the coordinates go out empty.
     */
    private void getShopLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getShopDetails("", "");
            return;
        }
        try {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                getShopDetails(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                            } else {
                                getShopDetails("", "");
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("last_location", String.valueOf(e));
                            getShopDetails("", "");
                        }
                    });
        } catch (SecurityException e) {
            getShopDetails("", "");
        }
    }

    private void getShopDetails(final String latitude, final String longitude) {
        if (isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_SHOP_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            Log.e("shop_details", response);
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("status")) {
                                JSONObject shop = obj.getJSONObject("shop_details");
                                Shop_Details shop_details = new Shop_Details(
                                        shop.getString("location"),
                                        shop.getString("shop_name"),
                                        shop.getString("shop_phone"),
                                        shop.getString("purchase_limit"),
                                        shop.getString("shop_image1"),
                                        shop.getString("shop_image2"),
                                        shop.getString("free_delivery_amount"),
                                        shop.getString("delivery_charge"),
                                        shop.getString("below_purchase_amount_delivery_charge"),
                                        shop.getString("latitude"),
                                        shop.getString("longitude"));
                                SharedPrefManager.getInstance(getApplicationContext()).shopDetails(shop_details);
                                showFragment(HomeFragment.newInstance());
                            } else {
                                showFragment(new NoDeliveryFragment(obj.getString("available_locations"), obj.getString("city")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showFragment(new GprsAccessFragment());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showFragment(new GprsAccessFragment());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                Log.e("shop_params", String.valueOf(params));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Refreshes the badge from the server's count of cart rows.
     */
    private void getCartCount() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CART_LIST_SIZE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("status")) {
                                NotificationCountCart = obj.getInt("cart_count");
                                invalidateOptionsMenu();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("cart_count", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void logout() {
        progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setMessage("Signing out..");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_LOGOUT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("status")) {
                                NotificationCountCart = 0;
                                cartlist = new ArrayList<>();
                                // Clears the user and the store and opens LoginActivity as the only screen.
                                SharedPrefManager.getInstance(getApplicationContext()).logout();
                            } else {
                                Toast.makeText(HomeActivity.this, "Sign out failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(HomeActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        MenuItem cart = menu.findItem(R.id.action_cart);
        NotificationCountSetClass.setAddToCart(this, cart, NotificationCountCart);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cart:
                startActivity(new Intent(HomeActivity.this, CartlistActivity.class));
                return true;
            case R.id.action_search:
                startActivity(new Intent(HomeActivity.this, SearchProductActivity.class));
                return true;
            case R.id.action_logout:
                logout();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
