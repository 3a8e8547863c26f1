/*
 * Shows the shops that serve one category as a single-column list and opens a shop's detail screen
 * when one is tapped. The category id and name travel in the fragment arguments, which
 * onCreateView reads back before building the list and fetching shops. getShopsList posts the
 * category with the user id and stored location. Its reply fills the list or shows the no-shops
 * image, and a failure reveals a retry button that repeats the same request. The host activity,
 * captured in onAttach, is the context for the adapter, listener, toasts and request queue.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Activities.ShopDetails;
import com.lorratra.supermarket.Adapters.ShopListAdapter;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.ShopListModel;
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

public class ShopsList_ProductList extends Fragment {
    private RecyclerView recyclerView;
    Activity activity;
    /**
     * Reset at the start of each fetch and filled by the reply, so a retry never appends to the
     * previous shops.
     */
    private ArrayList<ShopListModel> shoplist;
    private User user;
    private ProgressBar progressBar;
    private LinearLayout layoutRetry;
    private Button buttonRetry;
    String category_id,category_name;
    TextView textViewCategoryName;
    RelativeLayout datalayout;
    AppCompatImageView backButton;
    /**
     * Built in setupRecyclerView and passed into the adapter; it forwards the tapped shop together
     * with this fragment's category.
     */
    ShopListAdapter.onClickListner listner;
    ShopListAdapter adapter;
    ImageView noshops;

    /**
     * The fields are set here as well as in the arguments, and onCreateView overwrites them from
     * the arguments.
     */
    public ShopsList_ProductList(String category_id, String category_name) {
        this.category_id=category_id;
        this.category_name=category_name;
        // Kept in the arguments too, which the system hands to the fragment it makes again with
        // the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("category_id", category_id);
        arguments.putString("category_name", category_name);
        setArguments(arguments);
    }

    /**
     * Used when the system recreates the fragment; the category values then come only from the
     * saved arguments.
     */
    public ShopsList_ProductList() {
    }

    static ShopsList_ProductList newInstance(String category_id, String category_name) {
        return new ShopsList_ProductList(category_id, category_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_shops_list, container, false);
        // Read from the arguments rather than the fields, so a recreated instance gets the same
        // category; this assumes the two-argument constructor set them.
        category_id = getArguments().getString("category_id");
        category_name = getArguments().getString("category_name");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewCategory);

        progressBar =(ProgressBar) view.findViewById(R.id.progressBar);
        layoutRetry =(LinearLayout) view.findViewById(R.id.layoutRetry);
        buttonRetry =(Button) view.findViewById(R.id.buttonRetry);
        backButton=view.findViewById(R.id.backButton);
        noshops=view.findViewById(R.id.noshops);
        datalayout=view.findViewById(R.id.datalayout);
        user = SharedPrefManager.getInstance(activity).getUser();

        // Must run before getShopsList so the listener exists when the reply builds the adapter.
        setupRecyclerView();

        getShopsList();

        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the retry panel and repeats the same request; getShopsList shows the
                // progress bar again.
                layoutRetry.setVisibility(View.GONE);
                getShopsList();
            }
        });

        return view;
    }


    public void setupRecyclerView(){
        if (activity != null) {
            // A grid with span 1 lays shops out as one column; the SpacesItemDecoration below is
            // given 1 to match.
            recyclerView.setLayoutManager(new GridLayoutManager(activity,1));
            setAnimation();
            int spacing = activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);
            recyclerView.addItemDecoration(new SpacesItemDecoration(1, spacing, false,0));

            listner=new ShopListAdapter.onClickListner() {
                @Override
                public void onClick(String shopid,String shopname) {
                    // Opens ShopDetails with the tapped shop's id and name plus this fragment's
                    // category id and name as extras.
                    Intent intent=new Intent(activity, ShopDetails.class);
                    intent.putExtra("shop_id",shopid);
                    intent.putExtra("shop_name",shopname);
                    intent.putExtra("category_id",category_id);
                    intent.putExtra("category_name",category_name);
                    startActivity(intent);
                }
            };

        }
    }
    private void setAnimation(){
        if(activity!=null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_from_bottom);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();
        }
    }


    /**
     * Each call posts a fresh request. Overlapping calls share the shoplist field, since it is
     * reset here rather than in the reply.
     */
    public void getShopsList(){
        progressBar.setVisibility(View.VISIBLE);
        shoplist= new ArrayList<>();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, URLs.URL_GET_SHOP_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        // Clears the no-shops image and shows the data layout up front; the
                        // branches below switch back when there is nothing to show.
                        noshops.setVisibility(View.GONE);
                        datalayout.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("subcat",response);
                            // A false status and an empty shop_list both end in the no-shops
                            // image. A missing key throws, leaving the spinner hidden with
                            // whatever layout was already shown.
                            if (jsonObject.getBoolean("status")){
                                noshops.setVisibility(View.GONE);

                                JSONArray array = jsonObject.getJSONArray("shop_list");
                                for (int i=0; i<array.length(); i++){
                                    ArrayList<String> proList = new ArrayList<>();
                                    JSONObject array_item = array.getJSONObject(i);
                                    ShopListModel model=new ShopListModel();
                                    model.setName(array_item.getString("name"));
                                    model.setId(array_item.getString("id"));
                                    model.setLocation(array_item.getString("location"));
                                    model.setContact_no(array_item.getString("mobile"));
                                    // The same mobile value fills both the contact and WhatsApp
                                    // numbers.
                                    model.setWhatsap_no(array_item.getString("mobile"));
                                    model.setRating(array_item.getString("rating"));
                                    model.setImage(array_item.getString("image"));
                                    model.setOffer(array_item.getString("best_offer_percentage"));

                                    shoplist.add(model);

                                }
                                if (shoplist.size()>0) {
                                     // The adapter is only created when there is at least one
                                     // shop, so an empty reply leaves any earlier adapter attached
                                     // but hidden.
                                     adapter = new ShopListAdapter(activity, shoplist, listner, category_id,"shop");

                                    recyclerView.setAdapter(adapter);

                                }else{
                                    noshops.setVisibility(View.VISIBLE);
                                    datalayout.setVisibility(View.GONE);
                                }
                            }else {
                                noshops.setVisibility(View.VISIBLE);
                                datalayout.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A failed request shows the retry panel without clearing the list.
                layoutRetry.setVisibility(View.VISIBLE);
                Toast.makeText(activity, "Unable To Connect,Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params=new HashMap<>();
                // Read when Volley builds the body: the user id, category, and the saved shop
                // location and coordinates, all form-encoded.
                params.put("user_id",String.valueOf(user.getId()));
                params.put("category_id",category_id);
                params.put("location", SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude",SharedPrefManager.getInstance(getContext()).getshop_details().getLatitude());
                params.put("longitude",SharedPrefManager.getInstance(getContext()).getshop_details().getLongitude());

                return params;
            }
        };
        // Raises the first-attempt timeout to 90 seconds while keeping Volley's default retry
        // count and backoff multiplier, which grows the timeout on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreateView runs; setupRecyclerView skips all setup while it is null.
        this.activity= activity;
    }
}
