/*
 * Searches products by name against the server and lists the matches in a RecyclerView. The search
 * field sends a request once its text reaches three characters, both on each change and on submit,
 * while the button sends whatever is typed with no length check. getProductList posts the query
 * with the stored user id and shop location. On reply it rebuilds the product list and attaches a
 * fresh adapter, switching between the list and the not-found panel. The activity field is set in
 * onAttach and must be in place before onCreateView, which reads resources through it.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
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

public class SearchProductsFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Host activity captured in onAttach; it is the context for layout managers, adapters, toasts
     * and the request queue, so those calls assume the fragment is attached.
     */
    Activity activity;
    /**
     * Replaced with a new list on each search reply, so the adapter built from it holds only the
     * latest results.
     */
    private ArrayList<ProductObject> productList;
    private User user;
    private String subcategory_id;
    String query="";
    ProgressBar progress;
    ProgressDialog progressDialog;
    LinearLayout not_found;
    SearchView searchView;
    ProductsAdapter adapter;
    Button search;
    public SearchProductsFragment() {
    }

    public static SearchProductsFragment newInstance() {
        SearchProductsFragment fragment = new SearchProductsFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=   inflater.inflate(R.layout.fragment_search_product, container, false);
        // The stored user is read when the view is built; getParams later sends its id with every
        // search.
        user = SharedPrefManager.getInstance(getActivity()).getUser();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewList);

        searchView=view.findViewById(R.id.searchView);
        search=view.findViewById(R.id.search);
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");

        progress=view.findViewById(R.id.progress);
        not_found=view.findViewById(R.id.not_found);

        // Stacks results in one vertical column, using the host activity as context, which
        // onAttach has set by this point.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        setAnimation();
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than three characters are ignored, so "ri" sends nothing while
                // "ric" is searched.
                if(query.length()>=3) {
                    getProductList(query);
                }
                // Returning false leaves the submit unhandled, so SearchView still performs its
                // default action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("change","change");
                // Fires on every keystroke once the text has three or more characters, so typing
                // "rice" sends two requests ("ric" and "rice"). Each reply replaces the adapter,
                // so the reply that arrives last decides what is shown.
                if(newText.length()>=3) {
                    getProductList(newText);
                }


                return false;
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the listener, the button sends the current text without the
                // three-character minimum, including an empty query.
                getProductList(String.valueOf(searchView.getQuery()));
            }
        });
        return view;
    }
    public ProductsAdapter getadapter(){
        return  adapter;
    }

    /**
     * Builds an empty list and adapter with item spacing and the slide-in animation; nothing is
     * set up when the fragment has no activity.
     */
    public void setupRecyclerView() {
         productList = new ArrayList<>();
        if (getActivity() != null) {

             recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            setAnimation();
            int spacing = activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);
            recyclerView.addItemDecoration(new SpacesItemDecoration(2, spacing, false, 0));
            adapter = new ProductsAdapter(activity, productList,"home");

            recyclerView.setAdapter(adapter);

        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView.requestFocus();
        // Collapsing and then un-iconifying right after requesting focus expands the SearchView,
        // so the field opens ready for typing.
        searchView.setIconified(true);
        searchView.setIconified(false);

    }
    /**
     * Loads the slide-from-bottom layout animation and schedules it, so the RecyclerView's
     * children animate on their next layout; skipped while detached.
     */
    private void setAnimation() {
        if(activity != null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_from_bottom);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();
        }
    }


    /**
     * Shows the progress bar, then queues a POST to the search endpoint. Volley delivers the reply
     * or error to the listeners below on the main thread, and both hide the bar again.
     */
    public void getProductList(String pdt_query){
        progress.setVisibility(View.VISIBLE);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, URLs.URL_GET_SEARCH_PRODUCTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);

                        // A fresh list per reply, so results of earlier queries are never merged
                        // in.
                        productList = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("search",response);
                            // A reply without a "products" array throws JSONException, which skips
                            // the adapter update below and leaves the previous results on screen.
                            JSONArray array=jsonObject.getJSONArray("products");
                            for(int i =0; i<array.length(); i++){
                                JSONObject prod_object = array.getJSONObject(i);
                                ProductObject pdtobj = new ProductObject();
                                pdtobj.setProduct_id(prod_object.getString("product_id"));
                                pdtobj.setProduct_name(prod_object.getString("name"));
                                pdtobj.setStock(prod_object.getInt("stock"));
                                pdtobj.setVendor(prod_object.getString("vendor_name"));

                                String original=prod_object.getString("originalprice");
                                // An empty original price is stored as "0", so the selling-price
                                // fallback below always has a value.
                                if(TextUtils.isEmpty(original)){
                                    pdtobj.setOriginalprice("0");
                                }else {
                                    pdtobj.setOriginalprice(original);
                                }

                                String selling=prod_object.getString("sellingprice");
                                // An empty selling price falls back to the stored original price.
                                // For example, originalprice "120" with sellingprice "" gives 120
                                // for both, and both empty gives "0" for both.
                                if (TextUtils.isEmpty(selling)){
                                    selling=pdtobj.getOriginalprice();
                                    pdtobj.setSellingprice(selling);
                                }else {
                                    pdtobj.setSellingprice(selling);
                                }

                                pdtobj.setProduct_image(prod_object.getString("image"));

                                // Only the Malayalam name is optional. Every other key is read
                                // with getString or getInt, which throws if the key is absent and
                                // aborts the whole parse.
                                if(prod_object.has("malayalam_name")){
                                    pdtobj.setProduct_name_malayalam(prod_object.getString("malayalam_name"));
                                }else {
                                    pdtobj.setProduct_name_malayalam("");
                                }

                                productList.add(pdtobj);
                            }

                            // A new adapter is built and attached for every reply rather than
                            // updating the old one.
                            adapter = new ProductsAdapter(activity, productList,"home");
                            recyclerView.setAdapter(adapter);
                            if(productList.size()>0){
                                recyclerView.setVisibility(View.VISIBLE);
                                not_found.setVisibility(View.GONE);
                                adapter.setList(productList);
                            }else {
                                recyclerView.setVisibility(View.GONE);
                                not_found.setVisibility(View.VISIBLE);
                                // With no matches the adapter is detached and the not-found panel
                                // shown; a later non-empty reply attaches a new one.
                                recyclerView.setAdapter(null);
                                Toast.makeText(activity, "No Products Found !!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure only the progress bar is hidden and a toast
                // shown; the previous list stays as it was.
                progress.setVisibility(View.GONE);
                Toast.makeText(activity, "Searching..", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params=new HashMap<>();
                params.put("user_id",String.valueOf(user.getId()));
                params.put("name",pdt_query);
                // store_id is always sent as an empty string.
                params.put("store_id", "");
                params.put("location",SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude",SharedPrefManager.getInstance(activity).getshop_details().getLatitude());
                params.put("longitude",SharedPrefManager.getInstance(activity).getshop_details().getLongitude());

                Log.e("searchparams", String.valueOf(params));

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for use as a context; onAttach runs before onCreateView, which depends on this
        // field being set.
        this.activity = activity;
    }
}
