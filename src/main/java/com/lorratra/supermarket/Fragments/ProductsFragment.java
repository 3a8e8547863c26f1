/*
 * Lists the products of one subcategory, optionally narrowed to a store, in a vertical animated
 * list, and fetches them again each time the fragment resumes. The four-argument constructor keeps
 * the subcategory id, name, store id and page both in fields and in the arguments bundle, and
 * onCreateView reads them back from that bundle, so every instance must carry those arguments.
 * onAttach supplies the activity used as context, onCreateView finds the views, and onResume then
 * calls getProductList. Its reply builds a fresh productList and either hands it to
 * setupRecyclerView or switches to the empty-state image; getadapter exposes the adapter built
 * there.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Adapters.ProductsAdapter;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.SharedPrefManager;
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

public class ProductsFragment extends Fragment{

    private RecyclerView recyclerView;
    Activity activity;

    /**
     * Replaced on each successful reply before a new adapter is built from it.
     */
    private ArrayList<ProductObject> productList;
    private String subcategory_id;
    private String subcategory_name;
    /**
     * Overwritten by the constructor and again from the arguments in onCreateView.
     */
    String store_id = "";
    TextView textViewSubCategoryName;
    private User user;
    /**
     * Passed unchanged to ProductsAdapter as its third argument.
     */
    String page;
    ProductsAdapter adapter;
    AppCompatImageView backButton;
    RelativeLayout datalayout;
    ImageView noproduct;
    LinearLayout progress;

    /**
     * Returns null until a non-empty reply has gone through setupRecyclerView, and a different
     * adapter after each later such reply.
     */
    public ProductsAdapter getadapter() {
        return adapter;
    }

    public ProductsFragment(String subcategory_id, String subcategory_name, String store_id, String page) {
        this.subcategory_id = subcategory_id;
        this.subcategory_name = subcategory_name;
        this.store_id = store_id;
        this.page = page;
        // Kept in the arguments too, which the system hands to the fragment it makes again with
        // the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("subcategory_id", subcategory_id);
        arguments.putString("subcategory_name", subcategory_name);
        arguments.putString("store_id", store_id);
        arguments.putString("page", page);
        setArguments(arguments);
    }

    /**
     * Used when the system recreates the fragment; it leaves the fields unset, and onCreateView
     * restores them from the arguments the other constructor saved.
     */
    public ProductsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_list, container, false);
        // getArguments() returns null for an instance built with the empty constructor and given
        // no arguments, so this line depends on the bundle the other constructor sets.
        subcategory_id = getArguments().getString("subcategory_id");
        subcategory_name = getArguments().getString("subcategory_name");
        store_id = getArguments().getString("store_id");
        page = getArguments().getString("page");
        user = SharedPrefManager.getInstance(activity).getUser();
        recyclerView = view.findViewById(R.id.recyclerViewList);
        textViewSubCategoryName = view.findViewById(R.id.textViewSubCategoryName);
        // The title comes from the arguments, not from the server reply.
        textViewSubCategoryName.setText(subcategory_name);
        backButton=view.findViewById(R.id.backButton);
        datalayout=view.findViewById(R.id.datalayout);
        noproduct=view.findViewById(R.id.noproduct);
        progress=view.findViewById(R.id.progress);

      // Goes back through the host, so the host must be a HomeActivity or the cast throws on tap.
      backButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              ((HomeActivity)activity).onBackPressed();
          }
      });


        return view;
    }

    /**
     * Called only after a reply leaves productList non-empty. It does nothing if no activity has
     * been stored, and it builds a new adapter each time, so the list shows only the latest reply.
     */
    public void setupRecyclerView() {
        if (activity != null) {
            Log.e("Entered", "Yssssss");
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The layout animation is set and scheduled before the adapter, so it runs on the
            // layout pass that the new adapter brings about.
            setAnimation();
            int spacing = activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);

            adapter = new ProductsAdapter(activity, productList, page);
            recyclerView.setAdapter(adapter);
        }
    }


    private void setAnimation() {
        if (activity != null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_from_bottom);

            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();
        }
    }

    public void getProductList() {
// The progress layout stays up until one of the listeners hides it.
progress.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_PRODUCTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
// Hidden and shown before parsing, so a reply that is not valid JSON clears the progress view but
// leaves the data layout visible with whatever adapter it already had.
progress.setVisibility(View.GONE);
noproduct.setVisibility(View.GONE);
datalayout.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("prdct_resp",response);
                            if (jsonObject.getBoolean("status")) {

                                datalayout.setVisibility(View.VISIBLE);
                                // A new list for each reply, so the replies to two resumes in a
                                // row replace rather than append to each other.
                                productList = new ArrayList<>();

                                JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    ProductObject product = new ProductObject();
                                    product.setProduct_id(object.getString("product_id"));
                                    product.setVendor(object.getString("vendor_name"));
                                    product.setProduct_name(object.getString("product_name"));
                                    product.setStock(object.getInt("stock"));
                                    // An empty original price is stored as "0", and an empty
                                    // selling price falls back to the stored original price.
                                    String originalPrice = object.getString("originalprice");
                                    if (TextUtils.isEmpty(originalPrice)) {
                                        product.setOriginalprice("0");
                                    } else {
                                        product.setOriginalprice(originalPrice);
                                    }

                                    String sellingPrice = object.getString("sellingprice");
                                    if (TextUtils.isEmpty(sellingPrice)) {
                                        product.setSellingprice(product.getOriginalprice());
                                    } else {
                                        product.setSellingprice(sellingPrice);
                                    }


                                    product.setProduct_image(object.getString("product_image"));
                                    // malayalam_name is optional, unlike the other keys, where a
                                    // missing one throws and stops the whole list.
                                    if(object.has("malayalam_name"))
                                    {
                                        product.setProduct_name_malayalam(object.getString("malayalam_name"));

                                    }
                                    else {
                                        product.setProduct_name_malayalam("");
                                    }

                                    // Only products whose original and selling prices are both
                                    // non-empty in the reply join the list; for example,
                                    // originalprice "120" with sellingprice "99" is kept with
                                    // those two values.
                                    if (!TextUtils.isEmpty(originalPrice) && !TextUtils.isEmpty(sellingPrice)) {
                                        productList.add(product);
                                    }
                                }


                                // A status-true reply whose items were all left out shows the
                                // empty-state image, just as a status-false reply does.
                                if (productList.size() > 0) {
                                  setupRecyclerView();

                                } else {
                                    noproduct.setVisibility(View.VISIBLE);
                                    datalayout.setVisibility(View.GONE);

                                }
                            } else {
                                noproduct.setVisibility(View.VISIBLE);
                                datalayout.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(activity, "Connection Failed", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Read when Volley builds the body: store_id is whatever the arguments held, and
                // the location fields come from the saved shop details.
                params.put("subcategory_id", subcategory_id);
                params.put("store_id", store_id);

                params.put("location", SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude", SharedPrefManager.getInstance(activity).getshop_details().getLatitude());
                params.put("longitude", SharedPrefManager.getInstance(activity).getshop_details().getLongitude());
                Log.d("subparams", params.toString());
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this fragment from another screen refetches and
        // rebuilds the list.
        getProductList();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Stored on attach, before onCreateView and onResume use it as the context.
        this.activity = activity;
    }

}
