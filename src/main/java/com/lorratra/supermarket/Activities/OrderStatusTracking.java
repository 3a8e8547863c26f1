/*
 * Tracks one order. onCreate reads the order_id, ordernum and invoice extras, wires the cancel and
 * call buttons, and calls getOrderStatus, which POSTs order_id and paints the timeline from the
 * returned stage flags. Each true flag reveals its date or name and tints its icon and connector
 * with colorPrimaryDark. cancel_order POSTs the stored user's id with the same order_id and, on
 * success, leaves through onBackPressed. Both requests share the progressDialog field and the
 * singleton Volley queue.
 */
package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusTracking extends AppCompatActivity  {
Toolbar toolbar;
    User user;
    TextView delivered_date;
    TextView placed_date;
    TextView dispatch_date;
    TextView approved_date;
    TextView assigned_person;
    View delivered_view;
    View assigned_view;
    View dispatch_view;
    View approved_view;
    ImageView delivered_image;
    ImageView dispatch_image;
    ImageView assigned_image;
    ImageView approved_image;
    /**
     * Shared by both requests. Each call creates a new dialog and overwrites this field, so a
     * response dismisses whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    TextView cancel;
    ImageView call;
    /**
     * mobile is set only when a response has assigned_status true. Before that, the dial intent is
     * built from the string "tel:null".
     */
    String order_id,ordernum,mobile,invoicenumber;
    TextView orderid,invoice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status_tracking);
        toolbar = findViewById(R.id.toolbar);
        // Read once at creation; cancel_order sends this user's id.
        user = SharedPrefManager.getInstance(this).getUser();
        delivered_date = findViewById(R.id.delivered_date);
        dispatch_date = findViewById(R.id.dispatch_date);
        assigned_person = findViewById(R.id.assigned_person);
        approved_date = findViewById(R.id.approved_date);
        placed_date = findViewById(R.id.placed_date);
        delivered_view = findViewById(R.id.delivered_view);
        assigned_view = findViewById(R.id.assigned_view);
        dispatch_view = findViewById(R.id.dispatch_view);
        approved_view = findViewById(R.id.approved_view);
        delivered_image = findViewById(R.id.delivered_image);
        approved_image = findViewById(R.id.approved_image);
        assigned_image = findViewById(R.id.assigned_image);
        dispatch_image = findViewById(R.id.dispatch_image);
        cancel = findViewById(R.id.cancel);
        call = findViewById(R.id.call);
        orderid = findViewById(R.id.orderid);
        invoice = findViewById(R.id.invoice);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_order();
            }
        });

       call.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(Intent.ACTION_DIAL);
               intent.setData(Uri.parse("tel:"+mobile));
               startActivity(intent);
           }
       });

        // order_id is what both requests send. ordernum and invoice only feed the two labels, and
        // a missing extra shows as "null" in them.
        order_id = getIntent().getStringExtra("order_id");
         ordernum = getIntent().getStringExtra("ordernum");
        invoicenumber = getIntent().getStringExtra("invoice");
        orderid.setText("Order ID : "+ordernum);
        invoice.setText("Invoice No : "+invoicenumber);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar so the up arrow belongs to this toolbar; its taps arrive
        // as android.R.id.home below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getOrderStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }


        return true;
    }

    /**
     * Shows a blocking dialog, then queues the status POST. Success or error dismisses the dialog;
     * only a true "status" touches the timeline views.
     */
    public void getOrderStatus(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_ORDER_STATUS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                try {

                    JSONObject obj = new JSONObject(response);
                    Log.e("orderstatus_resp",response);
                    // A false status skips the loop. A missing or non-boolean status, or any
                    // missing stage key, throws into the catch, which only prints, so the timeline
                    // keeps its layout defaults.
                    if(obj.getBoolean("status")){
                        JSONArray array = obj.getJSONArray("datas");
                       // Every element of datas is applied in turn to the same views. A later
                       // element decides the call button, while visibility and tint only build up,
                       // since no block hides a stage again.
                       for(int i =0; i<array.length(); i++){
                            JSONObject json = array.getJSONObject(i);
                            // The five blocks run in the order placed, approved, assigned,
                            // dispatched, delivered, and each one sets call, so the last true flag
                            // wins. For example, placed, approved and assigned true with the rest
                            // false ends with call enabled; delivered true ends with it disabled.
                            if(json.getBoolean("placed_status")){
                                call.setEnabled(false);
                                placed_date.setVisibility(View.VISIBLE);
                                placed_date.setText(json.getString("placed_date_time"));
                            }

                           if(json.getBoolean("approved_status")){
                               call.setEnabled(false);
                               // Approval is the only place cancel is hidden, so an order that is
                               // only placed keeps its cancel option visible.
                               cancel.setVisibility(View.GONE);
                               placed_date.setVisibility(View.VISIBLE);
                               approved_date.setVisibility(View.VISIBLE);
                               approved_date.setText(json.getString("approved_date_time"));
                               approved_image.setColorFilter( getResources().getColor(R.color.colorPrimaryDark));
                               approved_view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                           }

                           if(json.getBoolean("assigned_status")){
                               call.setEnabled(true);
                               mobile = json.getString("assigned_person_mobile");
                               // Each later block re-shows the earlier stage views. A response
                               // that marks only a late stage still reveals them, but their text
                               // is set only by their own block.
                               placed_date.setVisibility(View.VISIBLE);
                               approved_date.setVisibility(View.VISIBLE);
                               assigned_person.setVisibility(View.VISIBLE);
                               assigned_person.setText(json.getString("assigned_person_name"));
                               assigned_image.setColorFilter( getResources().getColor(R.color.colorPrimaryDark));
                               assigned_view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                           }
                           if(json.getBoolean("dispatched_status")){
                               call.setEnabled(true);
                               placed_date.setVisibility(View.VISIBLE);
                               approved_date.setVisibility(View.VISIBLE);
                               assigned_person.setVisibility(View.VISIBLE);
                               dispatch_date.setVisibility(View.VISIBLE);
                               dispatch_date.setText(json.getString("dispatched_date_time"));
                               dispatch_image.setColorFilter( getResources().getColor(R.color.colorPrimaryDark));
                               dispatch_view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                           }
                           if(json.getBoolean("delivered_status")){
                               call.setEnabled(false);
                               placed_date.setVisibility(View.VISIBLE);
                               approved_date.setVisibility(View.VISIBLE);
                               assigned_person.setVisibility(View.VISIBLE);
                               dispatch_date.setVisibility(View.VISIBLE);
                               delivered_date.setVisibility(View.VISIBLE);
                               delivered_date.setText(json.getString("delivered_date_time"));
                               delivered_image.setColorFilter( getResources().getColor(R.color.colorPrimaryDark));
                               delivered_view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                           }

                       }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network or HTTP failure the dialog is dismissed and a toast shown; the
                // timeline keeps its layout defaults.
                progressDialog.dismiss();
                Toast.makeText(OrderStatusTracking.this, "Unable To Connect,Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("order_id" , order_id);
                Log.e("Params", String.valueOf(params));
                return params;
            }

        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Reachable while the cancel view is visible, that is, until a status response reports
     * approved_status true.
     */
    private void cancel_order() {

        progressDialog = new ProgressDialog(OrderStatusTracking.this);
        progressDialog.setMessage("Cancelling Order...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CANCEL_ORDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.d("CANCELORDER",response);
                            if(obj.getBoolean("status")){
                                // On a true status the screen is closed first, and the toast is
                                // shown after, still using this activity as its context.
                                onBackPressed();
                                Toast.makeText(OrderStatusTracking.this, "Your Order Cancelled Successfully", Toast.LENGTH_SHORT).show();
                            }else{
                            // A false status shows a refusal toast and leaves the screen open, so
                            // the user can try again.
                            Toast.makeText(OrderStatusTracking.this, "Sorry you are unable to cancel this order !", Toast.LENGTH_SHORT).show();
                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(OrderStatusTracking.this, "Connection Failed", Toast.LENGTH_SHORT).show();
                    }
                }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The id is sent as a decimal string, so 42 becomes "42".
                params.put("user_id",String.valueOf(user.getId()));
                params.put("order_id",order_id);

                return params;
            }

        };
        // no timeout and no retries, so a cancel request is never sent twice
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request carries the retry policy set just above instead of Volley's default.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
}
