/*
 * Loads the shop's category list from the server and shows it as a three-column grid.
 * getCategoryList posts the user id plus the shop location, latitude and longitude from
 * SharedPrefManager. A successful reply is parsed into CategoryObject rows. Tapping a category
 * asks the host HomeActivity to swap in ShopsList_ProductList for that category's id and name. The
 * back button also goes through HomeActivity, so the host must be a HomeActivity.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.lorratra.supermarket.Adapters.CategoryAdapter;
import com.lorratra.supermarket.Models.CategoryObject;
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

public class CategoryFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Replaced with a new list at the start of each load, then filled from the reply.
     */
    ArrayList<CategoryObject> arraylist;
    CategoryAdapter.onClickListner listner;
    CategoryAdapter categoryAdapter;
    AppCompatImageView backButton;
    User user;
    /**
     * Kept in a field so onDestroyView can close it if the screen goes away before the reply.
     */
    ProgressDialog progressDialog;

    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewCategory);
        backButton = view.findViewById(R.id.backButton);
        user = SharedPrefManager.getInstance(activity).getUser();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) activity).onBackPressed();
            }
        });
        // Created before getCategoryList, because the adapter built in the reply callback takes
        // this listener.
        listner = new CategoryAdapter.onClickListner() {
            @Override
            public void onClicked(CategoryObject category) {
                ((HomeActivity) activity).replaceFragment(ShopsList_ProductList.newInstance(category.getCategory_id(), category.getCategory_name()));
            }
        };
        // The request is asynchronous; the grid gets its adapter and layout manager only when a
        // reply arrives.
        getCategoryList();

        return view;
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used in onCreateView, which the lifecycle runs after onAttach.
        this.activity = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed with its screen, so a later reply's dismiss finds no window left behind.
        progressDialog.dismiss();
    }

    public void getCategoryList() {
        Log.e("get_category", "call");

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        arraylist = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_CATEGORIES,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("cat_res", response);
                            // A false status gives no message and no grid; only a network error
                            // shows a toast.
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("categoryList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    CategoryObject obj = new CategoryObject();
                                    obj.setCategory_id(object.getString("category_id"));
                                    obj.setCategory_name(object.getString("category_name"));
                                    // Categories without an image key get an empty string rather
                                    // than failing the parse.
                                    if (object.has("category_image")) {

                                        obj.setCategory_image(object.getString("category_image"));
                                    } else {

                                        obj.setCategory_image("");
                                    }
                                    arraylist.add(obj);

                                }
                                // With an empty list, no adapter or layout manager is set, so the
                                // grid stays blank.
                                if (arraylist.size() > 0) {
                                    categoryAdapter = new CategoryAdapter(activity, arraylist, listner, "activity");
                                    recyclerView.setAdapter(categoryAdapter);

                                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                                    int spacingInPixels = activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);
                                    // The column count 3 matches the GridLayoutManager above so
                                    // spacing lines up with the columns.
                                    recyclerView.addItemDecoration(new SpacesItemDecoration(3, spacingInPixels, false, 0));

                                }

                            }

                        } catch (
                                JSONException e) {
                            // A malformed reply or a missing category_id or category_name aborts
                            // parsing, and nothing is shown.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    // handle errors
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Unable To Connect,Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }) {

            // The shop location values come from shop details stored in SharedPrefManager, which
            // must already hold them when the request is sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", String.valueOf(user.getId()));
                map.put("location", SharedPrefManager.getInstance(getContext()).getshop_details().getLocation());
                map.put("latitude", SharedPrefManager.getInstance(getContext()).getshop_details().getLatitude());
                map.put("longitude", SharedPrefManager.getInstance(getContext()).getshop_details().getLongitude());

                return map;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }
}
