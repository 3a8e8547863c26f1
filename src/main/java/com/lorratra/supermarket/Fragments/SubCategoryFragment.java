/*
 * Shows the subcategories of one category as a row of tabs over swipeable pages. The category id
 * and name come in through the fragment arguments. onCreateView wires the views, then calls
 * getSubCategoryList, which posts the category id, user id and stored shop location to the server.
 * The reply builds one CategoryObject and one tab per subcategory, and TabAdapter turns them into
 * pages. A progress dialog covers each load and is dismissed on success, on error and when the
 * view is destroyed; a failed load shows a retry layout that starts the load again.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.material.tabs.TabLayout;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Adapters.SubCategoryAdapter;
import com.lorratra.supermarket.Adapters.TabAdapter;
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

public class SubCategoryFragment extends Fragment implements BaseSliderView.OnSliderClickListener {

    /**
     * Host activity, saved in onAttach; used as the Context for dialogs, toasts, preferences and
     * the request queue.
     */
    Activity activity;

    String category_id;
    String category_name;
    ImageView noproduct;
    private RecyclerView recyclerView;
    /**
     * Subcategories from the last reply, in tab order; a new list is made for each load.
     */
    private ArrayList<CategoryObject> categoryList;
    private ProgressBar progressBar;
    private LinearLayout layoutRetry;
    private Button buttonRetry;
    SubCategoryAdapter.onClickListner listner;

    SubCategoryAdapter adapter;
    ViewPager viewPager;

    TabLayout tabLayout;
    TabAdapter tabAdapter;
    TextView textViewCategoryName;

    AppCompatImageView backButton;

    private User user;
    ProgressDialog progressDoalog;

    public SubCategoryFragment(String category_id,String category_name) {
        this.category_id = category_id;
        this.category_name = category_name;
        // Kept in the arguments too, which the system hands to the fragment it makes again with
        // the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("category_id", category_id);
        arguments.putString("category_name", category_name);
        setArguments(arguments);
    }

    public SubCategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_category, container, false);
        // The arguments must be present, and only the two-argument constructor sets them here, so
        // building the fragment with the empty constructor alone would fail at this line.
        category_id = getArguments().getString("category_id");
        category_name = getArguments().getString("category_name");

        recyclerView = view.findViewById(R.id.recyclerViewCategory);
        progressBar = view.findViewById(R.id.progressBar);
        layoutRetry = view.findViewById(R.id.layoutRetry);
        buttonRetry = view.findViewById(R.id.buttonRetry);

        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        noproduct = view.findViewById(R.id.noproduct);
        textViewCategoryName = view.findViewById(R.id.textViewCategoryName);
        backButton = view.findViewById(R.id.backButton);


        noproduct.setVisibility(View.GONE);

        // Read before the load starts, because getParams sends this user's id.
        user = SharedPrefManager.getInstance(activity).getUser();
        // The grid is set up here, but the subcategory pages go into the ViewPager;
        // getSubCategoryList never fills this RecyclerView.
        setupRecyclerView();
        getSubCategoryList();
        textViewCategoryName.setText(category_name);

        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry layout is hidden first; the error listener shows it again if this
                // attempt also fails.
                layoutRetry.setVisibility(View.GONE);
                getSubCategoryList();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) activity).onBackPressed();
            }
        });


        return view;
    }

    public SubCategoryAdapter getadapter() {
        return adapter;
    }

    public void setupRecyclerView() {
        // activity is null until onAttach, so before then no layout manager, animation or spacing
        // is set.
        if (activity != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

            //setting Animation
            setAnimation();

            //To get minimum space between two items
            int itemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);
            // The span count of 2 matches the grid's two columns, so the spacing is worked out per
            // column. Each call adds another decoration.
            recyclerView.addItemDecoration(new SpacesItemDecoration(2,itemSpacing,false,0));
        }
    }

    private void setAnimation(){
        if (activity != null){
            LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_from_bottom);
            recyclerView.setLayoutAnimation(layoutAnimationController);
            // Makes the slide-in animation play on the next layout pass instead of waiting for the
            // adapter to change.
            recyclerView.scheduleLayoutAnimation();
        }
    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so the view setup and the request code after it can use the host as a Context.
        this.activity = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed with its screen, so a later reply's dismiss finds no window left behind.
        progressDoalog.dismiss();
    }

    public void getSubCategoryList() {

        // A new dialog is made on each call, and the field always points at the newest one.
        // onDestroyView and the two listeners dismiss whichever dialog the field holds.
        progressDoalog = new ProgressDialog(activity);
        progressDoalog.setMessage("Loading...");
        progressDoalog.show();

        // Cleared before the request, so the reply never adds to the list from an earlier load.
        categoryList = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_SUB_CATEGORIES,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        noproduct.setVisibility(View.GONE);
                        // Dismissed before the isAdded check, so the dialog closes even when the
                        // reply is dropped.
                        progressDoalog.dismiss();
                        // Left before the reply came: the fragment has no child fragment manager
                        // for the pages any more.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            JSONObject obj = new JSONObject(response);

                            Log.e("subcat",response);

                            // When status is false, nothing is parsed and the empty-state image is
                            // shown.
                            if (obj.getBoolean("status")) {

                                JSONArray array = obj.getJSONArray("subcategoryList");

                                ArrayList<String> subcategoryIds = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject dataobj = array.getJSONObject(i);

                                    CategoryObject categoryObject = new CategoryObject();

                                    categoryObject.setCategory_id(dataobj.getString("subcategory_id"));
                                    categoryObject.setCategory_name(dataobj.getString("subcategory_name"));
                                    categoryObject.setShop_id("");
                                    // A subcategory with no image key gets an empty string rather
                                    // than null.
                                    if (dataobj.has("subcategory_image")) {
                                        categoryObject.setCategory_image(dataobj.getString("subcategory_image"));
                                    } else
                                       categoryObject.setCategory_image("");

                                    categoryList.add(categoryObject);

                                    subcategoryIds.add(dataobj.getString("subcategory_id"));

                                    // Tabs are added in the same order as categoryList, so tab i
                                    // and page i refer to the same subcategory. For example, three
                                    // entries give three tabs, and TabAdapter is then built with a
                                    // count of 3.
                                    tabLayout.addTab(tabLayout.newTab().setText(""+dataobj.getString("subcategory_name")));

                                }

                                // The child fragment manager keeps the page fragments inside this
                                // fragment's lifecycle, which is why the isAdded check above has
                                // to come first.
                                tabAdapter = new TabAdapter(getChildFragmentManager(),tabLayout.getTabCount(),categoryList,"home");
                                viewPager.setAdapter(tabAdapter);
                                // Setting the limit to the tab count keeps every page loaded. With
                                // 3 tabs, no page is destroyed when the user swipes.
                                viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

                                // Swipes move the tab indicator, and the listener below moves the
                                // pager when a tab is tapped; together they keep both in step in
                                // either direction.
                                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        viewPager.setCurrentItem(tab.getPosition());

                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {

                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });

                            } else {
                                noproduct.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged. The dialog is already closed, but
                            // no retry layout or empty-state image is shown.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDoalog.dismiss();
                        // The retry button calls getSubCategoryList again with the same
                        // parameters.
                        layoutRetry.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, "Unable To Connect,Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // user must not be null here; it was read in onCreateView before the load began.
                params.put("user_id", String.valueOf(user.getId()));

                params.put("category_id", category_id);
                params.put("store_id", "");
                // Volley asks for these parameters when it builds the request body, so the shop
                // details are read at send time rather than when getSubCategoryList was called.
                params.put("location",  SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude",  SharedPrefManager.getInstance(activity).getshop_details().getLatitude());
                params.put("longitude",  SharedPrefManager.getInstance(activity).getshop_details().getLongitude());

                return params;
            }

        };

        // The request runs on Volley's queue. Its listeners then run later on the main thread,
        // which may be after this fragment's view is gone.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


}
