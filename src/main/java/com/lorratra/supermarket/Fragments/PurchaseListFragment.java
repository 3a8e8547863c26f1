/*
 * Shows the signed-in user's past orders in a one-column animated list, each order carrying its
 * own products, and opens the DocumentOrders activity from the document view. onAttach stores the
 * activity, and onCreateView builds the progress dialog and then calls getPurchasehistory. That
 * method posts the user id and, on a status-true reply, rebuilds purchases and hands it to
 * setupRecyclerView. The adapter receives a callback that calls getPurchasehistory again, so a
 * reload from inside a row repeats the whole fetch and replaces the adapter. One dialog serves
 * every fetch in a view and is closed in onDestroyView.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Activities.DocumentOrders;
import com.lorratra.supermarket.Adapters.PurchasesAdapter;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.PurchaseModel;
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

public class PurchaseListFragment extends Fragment {

    Activity activity;
    PurchasesAdapter purchasesAdapter;
    User user;
    /**
     * Replaced with a new list at the start of each fetch and filled by the reply before the
     * adapter receives it.
     */
    ArrayList<PurchaseModel> purchases =new ArrayList<>();
    /**
     * Created once per view in onCreateView, before the first fetch shows it.
     */
    ProgressDialog progress;
    ImageView noorders;
    TextView document;

    public static PurchaseListFragment newInstance() {
        return new PurchaseListFragment();
    }

    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_purchases, container, false);
        user= SharedPrefManager.getInstance(activity).getUser();
        document=view.findViewById(R.id.document);
        noorders=view.findViewById(R.id.noorder);
        recyclerView = view.findViewById(R.id.recyclerViewList);
        // This must exist before getPurchasehistory below, which shows it at once.
        progress=new ProgressDialog(activity);
        progress.setMessage("Please Wait...");

       getPurchasehistory();
        // Opens a separate activity; nothing from this list is put in the intent.
        document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity,DocumentOrders.class);
                startActivity(intent);
            }
        });

        return view;
    }

    private void getPurchasehistory() {

        progress.show();
        // A fresh list for each fetch, so reloads requested through the adapter's callback never
        // mix the orders of two replies.
        purchases =new ArrayList<>();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_GET_ORDERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();

                try {
                    JSONObject jo = new JSONObject(response);
                    Log.e("orders",response);
                    // A false status shows the empty-state image and a toast, and the list keeps
                    // whatever adapter it already had.
                    if (jo.getBoolean("status") == true) {

                        noorders.setVisibility(View.GONE);
                        JSONArray jsonArray = jo.getJSONArray("orders");
                        for (int j = 0; j < jsonArray.length(); j++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            // Each entry holds an orderdetails object and an orderproducts array.
                            // Every key read below is required, so one missing key throws, the
                            // exception is only logged, and no adapter is set for that reply.
                            JSONObject orderObj=jsonObject.getJSONObject("orderdetails");
                            PurchaseModel purchaseModel=new PurchaseModel();
                            purchaseModel.setOrderid(orderObj.getString("orderid"));
                            purchaseModel.setOrder_no(orderObj.getString("orderno"));
                            purchaseModel.setOrder_date(orderObj.getString("order_date"));
                            purchaseModel.setDelivery_date(orderObj.getString("delivery_date"));
                            purchaseModel.setDeliverystatus(orderObj.getString("deliverystatus"));
                            purchaseModel.setCoupon_status(orderObj.getBoolean("coupon_status"));
                            // total_amount and delivery_charge are read as doubles, while
                            // total_qty stays a string.
                            purchaseModel.setTotal(orderObj.getDouble("total_amount"));
                            purchaseModel.setTotal_qty(orderObj.getString("total_qty"));
                            purchaseModel.setInvoice(orderObj.getString("invoice_number"));
                            purchaseModel.setDelivery_charge(orderObj.getDouble("delivery_charge"));
                            ArrayList<ProductObject>products=new ArrayList<>();
                            JSONArray orderProductArray=jsonObject.getJSONArray("orderproducts");
                            for(int k=0;k<orderProductArray.length();k++)
                            {
                                ProductObject productObject=new ProductObject();
                                JSONObject orderproduct=orderProductArray.getJSONObject(k);
                                productObject.setProduct_name(orderproduct.getString("name"));
                                // The rate is read as a double and qty as a string, to match the
                                // setters used here.
                                productObject.setRate(orderproduct.getDouble("rate"));
                                productObject.setProduct_image(orderproduct.getString("product_image"));
                                productObject.setQty(orderproduct.getString("qty"));

                                products.add(productObject);}

                            purchaseModel.setProducts(products);


                            Log.d("pdtss",String.valueOf(products));

                                purchases.add(purchaseModel);


                        }

                        // Called once after all orders are parsed, even when the orders array is
                        // empty, which gives an empty list rather than the empty-state image.
                        setupRecyclerView();

                    }

                    else {
                        noorders.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, "No Recent Purchases", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Connection Failed", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                Log.e("Params", String.valueOf(params));
                return params;
            }
        };
        // Each attempt gets a 20000 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new
                DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }

    public void setupRecyclerView() {
        // Lets the adapter ask for a full refetch, which replaces purchases and ends in another
        // call to this method.
        PurchasesAdapter.Callback_Page reloadCallback = new PurchasesAdapter.Callback_Page() {

            @Override
            public void call_getall() {
                getPurchasehistory();
            }

        };
        // One column, matching the spanCount passed to the decoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,1));
        setAnimation();
        int spanCount = 1;
        int spacing =activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);
        // One decoration per view, however often the list reloads.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpacesItemDecoration(spanCount, spacing, false,0));
        }


        // A new adapter on each fetch, bound to the list just parsed and to the reload callback.
        PurchasesAdapter adapter = new PurchasesAdapter(activity,purchases,reloadCallback);
        recyclerView.setAdapter(adapter);

    }


    private void setAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_from_bottom);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Stored on attach, before onCreateView uses it for preferences and the dialog.
        this.activity = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed with its screen, so a later reply's dismiss finds no window left behind.
        progress.dismiss();
    }
}
