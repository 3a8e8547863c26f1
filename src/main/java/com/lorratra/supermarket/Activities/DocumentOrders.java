/*
 * Lists the signed-in user's document orders. On creation it posts the user id to the image-orders
 * endpoint, turns each returned order's nested orderdetails object into a DocumentOrderModel, and
 * binds the list to a single-column grid. The adapter gets a callback that runs the same fetch
 * again, so a row can reload the whole list. Each reload builds a new list and a new adapter. When
 * the server reports status false, an empty-state image and a toast are shown, and the upload
 * button opens DocumentUpload.
 */
package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Adapters.DocumentOrderAdapter;
import com.lorratra.supermarket.Models.DocumentOrderModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.SpacesItemDecoration;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentOrders extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on each successful response, so the adapter set in setupRecyclerView
     * always gets the latest complete list and never appended data.
     */
    ArrayList<DocumentOrderModel> arrayList;
    ProgressDialog progress;
    ImageView noorder;
    /**
     * Read once from SharedPrefManager in onCreate. Its id is the only request parameter, so it
     * must be set before get_image_orders runs.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_orders);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerViewList);
        noorder = findViewById(R.id.noorder);
        user = SharedPrefManager.getInstance(this).getUser();
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DocumentOrders.this, DocumentUpload.class));
            }
        });
        // Loads right away and nothing is cached, so the list stays empty until the first response
        // arrives.
        get_image_orders();
    }

    private void get_image_orders() {

        // A new dialog is created on every call, including reloads started from the adapter
        // callback, and the field then points to the latest one.
        progress = new ProgressDialog(DocumentOrders.this);
        progress.setMessage("Loading...");
        progress.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_GET_IMAGE_ORDERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it still closes when a JSONException
                // is thrown. In that case the list and the empty-state image stay as they were.
                progress.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("get_image_orders", response);
                    // With status false the previous list is left in place and only the
                    // empty-state image and the toast appear.
                    if (object.getBoolean("status")) {
                        noorder.setVisibility(View.GONE);
                        arrayList = new ArrayList<>();
                        JSONArray jsonArray = object.getJSONArray("orders");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject orderobj = jsonArray.getJSONObject(i);
                            // Each array item wraps its fields in orderdetails. A missing required
                            // key throws JSONException, which ends the loop before
                            // setupRecyclerView, so nothing is bound for that response.
                            JSONObject orderDetails = orderobj.getJSONObject("orderdetails");
                            DocumentOrderModel documentOrder = new DocumentOrderModel();
                            documentOrder.setOrderid(orderDetails.getString("orderid"));
                            documentOrder.setOrder_no(orderDetails.getString("orderno"));
                            documentOrder.setOrder_date(orderDetails.getString("order_date"));
                            documentOrder.setDelivery_date(orderDetails.getString("delivery_date"));
                            documentOrder.setDeliverystatus(orderDetails.getString("deliverystatus"));
                            documentOrder.setCoupon_status(orderDetails.getBoolean("coupon_status"));
                            documentOrder.setTotal(orderDetails.getDouble("total_amount"));
                            documentOrder.setDelivery_charge(orderDetails.getDouble("delivery_charge"));
                            // uploaded_image is optional. When it is absent the model's image is
                            // left unset instead of failing the parse.
                            if (orderDetails.has("uploaded_image")) {
                                documentOrder.setProduct_image(orderDetails.getString("uploaded_image"));
                            }
                            documentOrder.setType(orderDetails.getString("type"));
                            arrayList.add(documentOrder);
                        }
                        // The adapter is wired only after every item has been parsed.
                        setupRecyclerView();
                    } else {
                        noorder.setVisibility(View.VISIBLE);
                        Toast.makeText(DocumentOrders.this, "No Recent Purchases", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DocumentOrders.this, "Connection Failed", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> orderParams = new HashMap<>();
                orderParams.put("user_id", String.valueOf(user.getId()));
                Log.e("orderParams", String.valueOf(orderParams));
                return orderParams;
            }
        };
        // Sets a 20000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(DocumentOrders.this).addToRequestQueue(request);
    }


    public void setupRecyclerView() {
        // Gives the adapter a way to run get_image_orders again, which rebuilds arrayList and
        // calls this method anew.
        DocumentOrderAdapter.CallBack_Previous callBack_previous = new DocumentOrderAdapter.CallBack_Previous() {
            @Override
            public void recalldocumetOrders() {
                get_image_orders();
            }
        };
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setNestedScrollingEnabled(false);
        int spacingInPixels=getResources().getDimensionPixelSize(R.dimen.item_spacing);
        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(1, spacingInPixels, false, 0);
        // This method runs on every reload. Without the guard, each refresh would stack another
        // spacing decoration and the gaps would keep growing.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        // A fresh adapter replaces the previous one each time.
        recyclerView.setAdapter(new DocumentOrderAdapter(DocumentOrders.this, arrayList,callBack_previous));
    }
}
