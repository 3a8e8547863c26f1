/*
 * Shows the products of one shop, optionally narrowed to one category, fetched by a single POST
 * when the screen is created. onCreate reads the extras and turns missing ids into empty strings.
 * It sets whatever title and subtitle it already has, then calls getShopProducts. That method
 * shows a progress dialog and queues the request. Its listener parses the reply into productList
 * and hands the list to a ProductsAdapter, or shows the empty view instead. The reply can also
 * supply the title when the intent did not.
 */
package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Adapters.ProductsAdapter;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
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
 * A shop's products, optionally of one category. Extras: shop_id, shop_name, category_id,
 * category_name; a shop link (URLActivity) sends only shop_id and url, and the title then comes
 * from the reply.
 */
public class ShopDetails extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView noproduct;
    ProgressDialog progressDialog;
    /**
     * Rebuilt empty on each getShopProducts call and filled only in the response listener. The
     * adapter receives it only after the whole reply has parsed.
     */
    ArrayList<ProductObject> productList;
    ProductsAdapter adapter;
    User user;
    /**
     * After onCreate, shop_id and category_id are never null. shop_name may stay empty until the
     * reply fills it.
     */
    String shop_id, shop_name, category_id, category_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = SharedPrefManager.getInstance(this).getUser();
        recyclerView = findViewById(R.id.recyclerViewList);
        noproduct = findViewById(R.id.noproduct);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        shop_id = getIntent().getStringExtra("shop_id");
        shop_name = getIntent().getStringExtra("shop_name");
        category_id = getIntent().getStringExtra("category_id");
        category_name = getIntent().getStringExtra("category_name");
        // Empty strings instead of null, so getParams never puts a null id into the request body.
        if (shop_id == null) {
            shop_id = "";
        }
        if (category_id == null) {
            category_id = "";
        }
        // With no name in the extras, the default title stays until the reply's shop_name arrives
        // in the listener.
        if (!TextUtils.isEmpty(shop_name)) {
            setTitle(shop_name);
        }
        if (!TextUtils.isEmpty(category_name)) {
            getSupportActionBar().setSubtitle(category_name);
        }

        // Runs on every creation of the activity, so a recreated screen fetches the list again.
        getShopProducts();
    }

    private void getShopProducts() {
        // A new dialog on each call. Both the success and the error listener dismiss it first.
        progressDialog = new ProgressDialog(ShopDetails.this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        productList = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_SHOP_PRODUCTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a JSONException below still clears the
                        // dialog.
                        progressDialog.dismiss();
                        try {
                            Log.e("shop_products", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Fills only a title the intent did not provide, so a shop_name from
                            // the extras wins over the reply's.
                            if (TextUtils.isEmpty(shop_name) && jsonObject.has("shop_name")) {
                                shop_name = jsonObject.getString("shop_name");
                                setTitle(shop_name);
                            }
                            // A false status skips the loop and falls through to the empty view. A
                            // missing status key throws and jumps to the catch, leaving the views
                            // untouched.
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    ProductObject product = new ProductObject();
                                    product.setProduct_id(object.getString("product_id"));
                                    product.setVendor(object.getString("vendor_name"));
                                    product.setProduct_name(object.getString("product_name"));
                                    product.setStock(object.getInt("stock"));
                                    product.setOriginalprice(object.getString("originalprice"));
                                    product.setSellingprice(object.getString("sellingprice"));
                                    product.setProduct_image(object.getString("product_image"));
                                    // malayalam_name is optional and becomes an empty string when
                                    // absent. Every other key is required, and a missing one
                                    // aborts the whole parse, so no adapter is set.
                                    if (object.has("malayalam_name")) {
                                        product.setProduct_name_malayalam(object.getString("malayalam_name"));
                                    } else {
                                        product.setProduct_name_malayalam("");
                                    }
                                    productList.add(product);
                                }
                            }
                            if (productList.size() > 0) {
                                noproduct.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // A new adapter per reply. The "shop" page name does not change
                                // how the rows look.
                                adapter = new ProductsAdapter(ShopDetails.this, productList, "shop");
                                recyclerView.setAdapter(adapter);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noproduct.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A network failure only shows a toast. Nothing retries, so the list stays blank
                // until the screen is opened again.
                Toast.makeText(ShopDetails.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // user was loaded in onCreate, which runs before Volley calls getParams to build
                // the request body.
                params.put("user_id", String.valueOf(user.getId()));
                params.put("shop_id", shop_id);
                params.put("category_id", category_id);
                Log.e("shop_params", String.valueOf(params));
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, which is why they can change views
        // directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow just closes this screen and returns to whatever opened it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
