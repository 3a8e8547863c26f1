/*
 * Fetches the signed-in user's coupon counts and shows them as three totals plus a two-column grid
 * of coupon cards. onCreateView binds the views, reads the stored user and calls get_my_coupons.
 * That method shows a progress dialog, posts user_id, and fills the counters and the RecyclerView
 * from the reply. A false status hides the counters block and shows the no-data text instead. The
 * activity saved in onAttach is the context for the dialog, adapter, layout manager and request
 * queue.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Adapters.CouponAdapter;
import com.lorratra.supermarket.Models.CouponModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCoupons extends Fragment {

    RecyclerView coupon_recycler;
    CouponAdapter couponAdapter;
    List<CouponModel> arraylist;
    ProgressDialog progressDialog;
    User user;
    Activity activity;
    TextView used,remain,total,nodata;
    LinearLayout layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_coupons, container, false);

        coupon_recycler = (RecyclerView)  view.findViewById(R.id.coupon_recycler);
        remain = (TextView)  view.findViewById(R.id.remain);
        layout = (LinearLayout)  view.findViewById(R.id.layout);
        used = (TextView)  view.findViewById(R.id.used);
        nodata = (TextView)  view.findViewById(R.id.nodata);
        total = (TextView)  view.findViewById(R.id.total);
        // activity is already set here because onAttach runs before onCreateView.
        user = SharedPrefManager.getInstance(activity).getUser();

        get_my_coupons();

        return view;
    }

    public static MyCoupons newInstance() {
        return new MyCoupons();
    }

    /**
     * Each call creates a new ProgressDialog, which the success and error listeners both dismiss.
     */
    public void get_my_coupons() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.URL_GET_MY_COUPONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // The list is replaced on every reply, so a repeated call does not append
                        // to the earlier cards.
                        arraylist = new ArrayList<>();
                        Log.d("CouponResp", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {

                                // The counts are shown as text with getString and read again as
                                // numbers with getInt below; a non-numeric value makes getInt
                                // throw, and the catch only prints the trace.
                                total.setText(jsonObject.getString("received_coupon"));
                                used.setText(jsonObject.getString("redeemed_coupon"));
                                remain.setText(jsonObject.getString("remaining_coupon"));


                                // One card per received coupon, all built from the same counts and
                                // message; received_coupon 3, redeemed_coupon 1 and
                                // remaining_coupon 2 give three identical cards, each carrying 3,
                                // 1 and 2. When the count is 0 no adapter is set, and the counters
                                // stay visible above an empty grid.
                                if (jsonObject.getInt("received_coupon")>0){
                                    for (int i = 0; i < jsonObject.getInt("received_coupon"); i++) {
                                        CouponModel coupon = new CouponModel(jsonObject.getInt("received_coupon"),
                                                jsonObject.getInt("redeemed_coupon"),
                                                jsonObject.getInt("remaining_coupon"),
                                                jsonObject.getString("message"));

                                        arraylist.add(coupon);
                                    }
                                    couponAdapter = new CouponAdapter(activity, arraylist);
                                    // Two columns, so three cards fill one row and half of a
                                    // second.
                                    coupon_recycler.setLayoutManager(new GridLayoutManager(activity, 2));
                                    coupon_recycler.setAdapter(couponAdapter);
                                }

                            } else {
                                // Swaps the counters block for the no-data text.
                                layout.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                                Toast.makeText(activity, "No Coupons Available", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // user_id is read from the stored user at the moment Volley builds the request
                // body.
                params.put("user_id", String.valueOf(user.getId()));
                Log.d("addparams", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
