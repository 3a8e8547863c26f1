/*
 * Shows one product loaded from the server and lets the user put it in the cart or change its cart
 * quantity. onCreate reads the extras, binds views and calls getProductDetails; its reply builds
 * the product field, and showProduct fills the screen and enables the button. Until then product
 * is null, so every click handler depends on that load. The button then calls addToCart or
 * updateProductCount depending on whether the product already has a cart id. After a success in
 * either call, returnToCart hands the count back, but only when the cart opened this screen.
 */
package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;
import com.lorratra.supermarket.WebServices.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product: names, prices, discount and stock, with a quantity that +/- keep between 1 and the
 * stock. The button adds the product to the cart, or sets its quantity when it is already there.
 * Extras: id (product id), qty (starting quantity), count (present only when the cart started
 * this screen for a result: it then gets RESULT_OK with position and count after a change).
 */
public class ProductDetailsActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageView product_image;
    TextView product_name, malayalam_name, vendor_name, selling_price, original_price, discount, stock, textViewCount;
    Button textViewsub, textViewadd, add_to_cart;
    ProgressDialog progressDialog;
    User user;
    String product_id;
    /**
     * Stays null until a successful details reply; the +/- handlers skip their work while it is
     * null, and the cart button stays disabled.
     */
    ProductObject product;
    /**
     * The quantity being edited. It comes from the qty extra, is then replaced by the server's
     * cart count, and is finally clamped to the stock in showProduct.
     */
    int count = 1;
    boolean from_cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = SharedPrefManager.getInstance(this).getUser();

        product_image = findViewById(R.id.product_image);
        product_name = findViewById(R.id.product_name);
        malayalam_name = findViewById(R.id.malayalam_name);
        vendor_name = findViewById(R.id.vendor_name);
        selling_price = findViewById(R.id.selling_price);
        original_price = findViewById(R.id.original_price);
        discount = findViewById(R.id.discount);
        stock = findViewById(R.id.stock);
        textViewCount = findViewById(R.id.textViewCount);
        textViewsub = findViewById(R.id.textViewsub);
        textViewadd = findViewById(R.id.textViewadd);
        add_to_cart = findViewById(R.id.add_to_cart);

        product_id = getIntent().getStringExtra("id");
        // Only the presence of "count" matters; its value is never read here.
        from_cart = getIntent().hasExtra("count");
        count = parseCount(getIntent().getStringExtra("qty"));
        textViewCount.setText(String.valueOf(count));
        // Kept disabled because its handler dereferences product; showProduct enables it once the
        // product is loaded and has stock.
        add_to_cart.setEnabled(false);

        textViewsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null) {
                    // The new count is whatever ProductObject.sub returns for the current one; no
                    // limit is applied here.
                    count = product.sub(count);
                    textViewCount.setText(String.valueOf(count));
                }
            }
        });
        textViewadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null) {
                    // The stock limit is checked here before add is called, so at stock 5 a tap at
                    // 5 only shows the toast.
                    if (count < product.getStock()) {
                        count = product.add(count);
                        textViewCount.setText(String.valueOf(count));
                    } else {
                        Toast.makeText(ProductDetailsActivity.this, "Sorry Quantity Out of Stock", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cart id means the product is not in the user's cart yet, so it is
                // posted as a new item; otherwise only its count is changed.
                if (TextUtils.isEmpty(product.getCart_id())) {
                    addToCart();
                } else {
                    updateProductCount();
                }
            }
        });

        getProductDetails();
    }

    /**
     * The quantity extras are strings and may carry a decimal part ("2.0"); anything unreadable
     * counts as 1.
     */
    private int parseCount(String value) {
        try {
            // The cast truncates toward zero: "2.7" gives 2, while "0.5" gives 0 and "-3" gives
            // -3, and both of those become 1. Float.parseFloat(null) throws NullPointerException,
            // so a missing extra also gives 1.
            int parsed = (int) Float.parseFloat(value);
            return parsed > 0 ? parsed : 1;
        } catch (NullPointerException | NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Posts the user id and product id. The reply decides the product, whether it is already in
     * the cart, and the starting count.
     */
    private void getProductDetails() {
        progressDialog = new ProgressDialog(ProductDetailsActivity.this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_PRODUCTS_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            Log.e("product_details", response);
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("status")) {
                                JSONObject object = obj.getJSONObject("product");
                                product = new ProductObject();
                                product.setProduct_id(object.getString("product_id"));
                                product.setProduct_name(object.getString("product_name"));
                                product.setProduct_name_malayalam(object.getString("malayalam_name"));
                                product.setVendor(object.getString("vendor_name"));
                                product.setOriginalprice(object.getString("originalprice"));
                                product.setSellingprice(object.getString("sellingprice"));
                                // A missing or non-numeric field makes getJSONObject, getString or
                                // getInt throw JSONException. Then showProduct never runs, product
                                // stays null, and the screen keeps its blank views and disabled
                                // button.
                                product.setStock(object.getInt("stock"));
                                product.setProduct_image(object.getString("product_image"));
                                product.setCart_id(object.getString("cart_id"));
                                int cart_count = object.getInt("cart_count");
                                // In the cart, the quantity shown is the cart's.
                                if (cart_count > 0) {
                                    // A cart count of 0 means the product is not in the cart, so
                                    // the qty extra (or 1) is kept.
                                    count = cart_count;
                                }
                                showProduct();
                            } else {
                                Toast.makeText(ProductDetailsActivity.this, "Product not available", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ProductDetailsActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("product_id", product_id);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void showProduct() {
        setTitle(product.getProduct_name());
        product_name.setText(product.getProduct_name());
        malayalam_name.setText(product.getProduct_name_malayalam());
        vendor_name.setText(product.getVendor());
        selling_price.setText("Rs " + product.getSellingprice());
        original_price.setText("Rs " + product.getOriginalprice());
        original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String off;
        try {
            // getDiscount is computed inside ProductObject, and a NumberFormatException from it is
            // treated as no discount.
            off = product.getDiscount();
        } catch (NumberFormatException e) {
            // "%" is one of the values the check below hides, so an unreadable price hides the old
            // price and the discount. For example, "0%" and "-5%" are also hidden, while "20%"
            // shows as "20% off".
            off = "%";
        }
        // The old price and the discount show only when there is a discount.
        if (off.equals("%") || off.equals("0%") || off.startsWith("-")) {
            original_price.setVisibility(View.GONE);
            discount.setVisibility(View.GONE);
        } else {
            original_price.setVisibility(View.VISIBLE);
            discount.setVisibility(View.VISIBLE);
            discount.setText(off + " off");
        }
        Glide.with(this).load(URLs.IMAGE_URL + product.getProduct_image()).into(product_image);

        if (product.getStock() > 0) {
            stock.setText("In stock: " + product.getStock());
            // Keeps a stale quantity within the current stock: with count 10 and stock 4, the
            // screen shows 4 and 4 is what gets sent.
            if (count > product.getStock()) {
                count = product.getStock();
            }
            add_to_cart.setEnabled(true);
        } else {
            stock.setText("Out of stock");
            // With no stock the button stays disabled, so neither cart request can start from this
            // screen.
            add_to_cart.setEnabled(false);
        }
        textViewCount.setText(String.valueOf(count));
        // The label follows the same cart-id test that the click handler uses to choose between
        // adding and updating.
        add_to_cart.setText(TextUtils.isEmpty(product.getCart_id()) ? "Add to cart" : "Update cart");
    }

    /**
     * Back to the cart that started this screen, with the product's new count.
     */
    private void returnToCart() {
        // When this screen was not opened from the cart, it stays open after a success. The
        // product then has a cart id, so the next tap goes to updateProductCount.
        if (from_cart) {
            Intent data = new Intent();
            // The cart does not say which row it opened, so the position is unknown.
            data.putExtra("position", -1);
            // Sent as a float, so the receiver has to read it with getFloatExtra to get the value.
            data.putExtra("count", (float) count);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void addToCart() {
        progressDialog = new ProgressDialog(ProductDetailsActivity.this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        add_to_cart.setEnabled(false);
        // Captured now because Volley calls getParams later, when it sends the request. This way
        // taps on +/- after this point cannot change the quantity that gets posted.
        final int quantity = count;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_ADD_TO_CART,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        add_to_cart.setEnabled(true);
                        try {
                            Log.d("Resp", response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("status")) {
                                Toast.makeText(ProductDetailsActivity.this, "Item Added To Cart", Toast.LENGTH_SHORT).show();
                                // Writes the server's cart total into a static field on
                                // HomeActivity, which is state the two screens share.
                                HomeActivity.NotificationCountCart = jsonObject.getInt("cart_count");
                                // Storing the new cart id switches this screen to update mode: the
                                // label changes below, and later taps go to updateProductCount.
                                product.setCart_id(jsonObject.getString("cart_id"));
                                add_to_cart.setText("Update cart");
                                returnToCart();
                            } else {
                                Toast.makeText(ProductDetailsActivity.this, "Item not added to cart", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                add_to_cart.setEnabled(true);
                Toast.makeText(ProductDetailsActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("product_id", product.getProduct_id());
                params.put("product_count", String.valueOf(quantity));
                Log.d("addparams", params.toString());
                return params;
            }
        };
        // No retry, so one tap never adds the product twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void updateProductCount() {
        progressDialog = new ProgressDialog(ProductDetailsActivity.this);
        progressDialog.setMessage("Updating Quantity..");
        progressDialog.show();
        add_to_cart.setEnabled(false);
        // Snapshotted for the same reason as in addToCart. No retry policy is set here, so
        // Volley's default applies.
        final int quantity = count;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_UPDATE_CART_ITEM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        add_to_cart.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("status")) {
                                Toast.makeText(ProductDetailsActivity.this, "Quantity Updated", Toast.LENGTH_SHORT).show();
                                // On a failed status the screen stays open and the button is
                                // unlocked, so the user can try again.
                                returnToCart();
                            } else {
                                Toast.makeText(ProductDetailsActivity.this, "Sorry Not Updated", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                add_to_cart.setEnabled(true);
                Toast.makeText(ProductDetailsActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("cart_id", product.getCart_id());
                params.put("count", String.valueOf(quantity));
                Log.d("upparams", params.toString());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without calling setResult, so a cart that waits for a result gets
        // RESULT_CANCELED and no count.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
