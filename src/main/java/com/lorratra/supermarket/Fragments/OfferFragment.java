/*
 * Shows the products on offer in a two-column grid, fetched each time the view is built with one
 * form-encoded POST through the shared Volley queue. onAttach must run first, because onCreateView
 * reads the stored user through the saved activity and then calls getOffers, whose request body,
 * dialog and callbacks all use that activity as their context. The reply either fills the grid
 * through a new OfferAdapter or hides the grid behind the empty-state image. A network failure
 * only closes the dialog and shows a toast.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Adapters.OfferAdapter;
import com.lorratra.supermarket.Models.OfferModel;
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

public class OfferFragment extends Fragment {
    /**
     * Set in onAttach and used as the Context for preferences, the dialog, toasts, the adapter and
     * the request queue; it is also cast to HomeActivity for the back button.
     */
    Activity activity;
    RecyclerView recyclerView;
    AppCompatImageView backButton;
    User user;
    ProgressDialog progressDialog;
    /**
     * Rebuilt from scratch on each successful reply before it is handed to a new adapter.
     */
    ArrayList<OfferModel> offer_arraylist;
    OfferAdapter offerAdapter;
    ImageView nooffers;
    public static OfferFragment newInstance() {
        return new OfferFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer, container, false);
       recyclerView=view.findViewById(R.id.recyclerViewCategory);
       backButton=view.findViewById(R.id.backButton);
       nooffers=view.findViewById(R.id.nooffers);
       // Read once per view; getParams takes the user id from this object at the moment Volley
       // builds the request body.
       user= SharedPrefManager.getInstance(activity).getUser();
    // Goes back through the host, so the host must be a HomeActivity or the cast throws when the
    // button is tapped.
    backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((HomeActivity)activity).onBackPressed();
        }
    });
      getOffers();
    return view;
}



    public void getOffers() {
Log.e("get_offer","call");
        // A new dialog on each call; the success and error listeners both dismiss it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_OFFER_PRODUCTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed, and the grid shown, before any parsing, so a reply that is
                        // not valid JSON still closes the dialog but leaves the grid visible with
                        // no adapter rather than showing the empty-state image.
                        progressDialog.dismiss();
                        recyclerView.setVisibility(View.VISIBLE);
                        nooffers.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("offer_resp",response);
                            // A missing status key throws JSONException, which is only logged; a
                            // false status switches to the empty-state image.
                            if (jsonObject.getBoolean("status")) {
                                offer_arraylist = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Every field here is required: getString or getInt throws on
                                    // a missing key, so one incomplete product ends the loop and
                                    // no adapter is set for that reply. Only stock is read as an
                                    // int.
                                    OfferModel post = new OfferModel(object.getString("product_id"),
                                            object.getString("product_name"), object.getString("malayalam_name"),
                                            object.getString("originalprice")
                                            , object.getString("sellingprice"), object.getString("product_image"),
                                            object.getString("offer_price"), object.getInt("stock"),object.getString("vendor_name"));
                                    offer_arraylist.add(post);

                                }


                                offerAdapter = new OfferAdapter(activity, offer_arraylist, "offer");
                                // Two columns; the spanCount passed to the decoration must match
                                // this column count for the spacing to be split per column.
                                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                                int spanCount = 2;
                                int spacing =activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);
                                boolean includeEdge = false;
                                recyclerView.addItemDecoration(new SpacesItemDecoration(spanCount, spacing, includeEdge,0));
                                recyclerView.setAdapter(offerAdapter);
                            }

                            else {
                                recyclerView.setVisibility(View.GONE);
                                nooffers.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Unable To Connect,Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // The user id is sent as a string field, and location, latitude and longitude come
                // from the shop details saved in preferences, read afresh each time the body is
                // built.
                params.put("user_id", String.valueOf(user.getId()));
                params.put("store_id", "");
                params.put("category_id", "");
                params.put("location", SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude", SharedPrefManager.getInstance(activity).getshop_details().getLatitude());
                params.put("longitude", SharedPrefManager.getInstance(activity).getshop_details().getLongitude());

                return params;
            }
        };
        // This only queues the request; the listeners run later on the main thread, after
        // getOffers has returned.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }



   @Override
   public void onAttach(@NonNull Activity activity) {
       super.onAttach(activity);
       // Stored as soon as the fragment attaches, which the lifecycle does before onCreateView
       // needs it.
       this.activity = activity;
   }

}
