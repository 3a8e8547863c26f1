/*
 * Builds the store's home screen: it inflates the layout, wires the click handlers, then sends six
 * independent Volley POST requests for categories, an announcement, offer products, slider
 * pictures with ads, frequently bought products and shops. Each reply handler runs on the main
 * thread. It parses the JSON, checks a boolean "status" flag, and then either fills a RecyclerView
 * or pager with a newly built adapter or hides that section. The host Activity, saved in onAttach,
 * is the Context for every request and lookup, and it is cast to HomeActivity to swap in other
 * fragments. A Timer drives an auto-advancing slide pager by posting its ticks back to the main
 * thread, and onDestroyView cancels that timer.
 */
package com.lorratra.supermarket.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Activities.ShopDetails;
import com.lorratra.supermarket.Adapters.AddsAdapter;
import com.lorratra.supermarket.Adapters.CategoryAdapter;
import com.lorratra.supermarket.Adapters.FrequentAdapter;
import com.lorratra.supermarket.Adapters.OfferAdapter;
import com.lorratra.supermarket.Adapters.ShopListAdapter;
import com.lorratra.supermarket.Adapters.ViewPager_Adapter;
import com.lorratra.supermarket.Models.AddsModel;
import com.lorratra.supermarket.Models.CategoryObject;
import com.lorratra.supermarket.Models.FrequentModel;
import com.lorratra.supermarket.Models.OfferModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.ShopListModel;
import com.lorratra.supermarket.Models.SliderModel;
import com.lorratra.supermarket.Models.SpacesItemDecoration;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slider library's click callback, but taps on slides reach the ViewPager_Adapter
 * callback built in setupSlider, so the interface method here has an empty body.
 */
public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener {

    private RecyclerView recyclerView;
    private RecyclerView offer_recycler,frequent_recycler;

    private User user;

    /**
     * Host Activity, assigned in onAttach, which runs before onCreateView. Requests, adapters,
     * toasts and SharedPrefManager all use it as their Context, and navigation casts it to
     * HomeActivity, so the fragment must be hosted by that activity.
     */
    Activity activity;
    private SliderLayout slider2;
    private PagerIndicator pageIndicator;
    private ProgressBar progressBar;
    private LinearLayout layoutRetry,linear_customer;
    private Button buttonRetry;
    /**
     * categoryList is replaced by an empty list at the start of each getCategoryList call and
     * filled by that call's reply. subcategoryList is replaced inside the popular-subcategory
     * reply.
     */
    private ArrayList<CategoryObject> categoryList,subcategoryList;
    TextView customer_care,textViewCategoryHeading;
    RecyclerView popular_recycler,adds_recycler;
    private ArrayList<ShopListModel> shoplist;
    NestedScrollView nested_scroll_view;
    RelativeLayout relativelayoutSlider2,relativelayoutSlider,frequent_layout;
    /**
     * listner is created in setupRecyclerView and opens the shop and product list for the tapped
     * category. listner2 is the listener handed to the popular-subcategory adapter.
     */
    CategoryAdapter.onClickListner listner,listner2;
    ShopListAdapter.onClickListner shoplistlistner;
    List<FrequentModel> frequent_arraylist;
    FrequentModel frequentModel;
    FrequentAdapter frequentAdapter;
    List<OfferModel> offer_arraylist;
    OfferAdapter offerAdapter;
    ProgressDialog progressDialog;
    String category_name,category_id;
    SwipeRefreshLayout swipe;
    TextView offer,shops,message,title;
    LinearLayout notification;
    ShopListAdapter shoplistadapter;
    ImageView addimage;
    /**
     * Category id and name of the first ad in the slider reply. The banner image's click handler
     * passes them to SubCategoryFragment, so they hold their default null until a reply with at
     * least one ad has arrived.
     */
    String addcat_id,addcat_name;
    List<AddsModel> adds_array;
    AddsAdapter addsAdapter;
    AddsAdapter.onClickListner addslistner;
    List<String> slider2_array = new ArrayList<>();
    List<String> slider1_array = new ArrayList<>();
    /**
     * Takes no arguments. Everything the screen shows is fetched from the server once the view is
     * created.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view= inflater.inflate(R.layout.fragment_home, container, false);

        slider2 = (SliderLayout) view.findViewById(R.id.slider2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewCategory);
        offer_recycler = (RecyclerView) view.findViewById(R.id.offer_recycler);
        frequent_recycler = (RecyclerView) view.findViewById(R.id.frequent_recycler);
        pageIndicator = view.findViewById(R.id.custom_indicator);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        layoutRetry = (LinearLayout) view.findViewById(R.id.layoutRetry);
        buttonRetry = (Button) view.findViewById(R.id.buttonRetry);
        frequent_layout = (RelativeLayout) view.findViewById(R.id.frequent_layout);
        linear_customer = (LinearLayout) view.findViewById(R.id.linear_customer);
        textViewCategoryHeading = (TextView)view. findViewById(R.id.textViewCategoryHeading);
        nested_scroll_view = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        relativelayoutSlider2 = (RelativeLayout) view.findViewById(R.id.relativelayoutSlider2);
        relativelayoutSlider =(RelativeLayout) view.findViewById(R.id.relativelayoutSlider);
        popular_recycler = (RecyclerView) view.findViewById(R.id.popular_recycler);
        customer_care = (TextView) view.findViewById(R.id.customer_care);
        adds_recycler = (RecyclerView) view.findViewById(R.id.adds_recycler);
        swipe = (SwipeRefreshLayout)view. findViewById(R.id.swipe);
        offer = (TextView) view.findViewById(R.id.offer);
        shops = (TextView) view.findViewById(R.id.shops);
        addimage =(ImageView) view.findViewById(R.id.addimage);
        message = (TextView) view.findViewById(R.id.message);
        title =(TextView) view.findViewById(R.id.title);
        notification = (LinearLayout) view.findViewById(R.id.notification);
        // viewPager and wormDotsIndicator are fields declared beside setupSlider. setupSlider runs
        // later from the slider reply and needs both to be bound here first.
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        wormDotsIndicator = (WormDotsIndicator) view.findViewById(R.id.worm_dots_indicator);

        checkpermission();

        // Places a phone call to the stored shop. When CALL_PHONE has not been granted,
        // checkpermission returns false and the tap does nothing, because ACTION_CALL requires
        // that permission.
        linear_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkpermission()) {
                    // The shop phone from the stored shop details is prefixed with the country
                    // code. For example, a stored "12345" becomes the URI "tel:+9112345".
                    String number = "+91" + SharedPrefManager.getInstance(activity).getshop_details().getShop_phone();
                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.setData(Uri.parse("tel:" + number));
                    startActivity(i);
                }
            }
        });


        // Read before any request is queued, because each request's getParams and the referral
        // share text call user.getId() or user.getReferal_code().
        user = SharedPrefManager.getInstance(activity).getUser();

        // Builds the click listeners first. The reply handlers below pass those listeners into the
        // adapters they create.
        setupRecyclerView();
        // The six fetches are queued one after another but run concurrently. Their replies can
        // arrive in any order, and each reply updates only its own section of the screen.
        getCategoryList();
        get_announcement();
        getOffers();
        get_slider_pic();
        get_user_frequent_products();
        getShopsList();

        // Retry reloads the categories only. The retry layout is made visible only by
        // getCategoryList's error listener, so it is hidden again before that request is sent.
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutRetry.setVisibility(View.GONE);
                getCategoryList();
            }
        });

        // Shows the same number that the call handler dials, with a space after the country code.
        customer_care.setText( "+91 "+SharedPrefManager.getInstance(activity).getshop_details().getShop_phone());


        // Pull-to-refresh reloads only the category list. The spinner stops when that request's
        // reply or error arrives.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategoryList();
            }
        });


        // Opens the subcategory screen for the banner ad, using addcat_id and addcat_name from the
        // slider reply.
        addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) activity).replaceFragment(new SubCategoryFragment(addcat_id,addcat_name));
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // onViewCreated runs after onCreateView has returned, so getView() is the layout inflated
        // there, and both lookups search that layout.
        LinearLayout linearLayoutSearch = getView().findViewById(R.id.linearLayoutSearch);

        LinearLayout linearLayoutShopByCategory = getView().findViewById(R.id.linearLayoutShopByCategory);

        linearLayoutShopByCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the NestedScrollView to the category heading's x/y position within its
                // parent, which brings the category strip into view.
                nested_scroll_view.scrollTo((int) textViewCategoryHeading.getX(), (int) textViewCategoryHeading.getY());
            }
        });

        linearLayoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) activity).replaceFragment(new SearchProductsFragment());
            }
        });
    }

    /**
     * Only reports whether CALL_PHONE is currently granted, through ActivityCompat. It never
     * prompts the user. It needs the activity field, so it can only be called after onAttach.
     */
    private boolean checkpermission() {
        int result = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    CategoryAdapter adapter;
    /**
     * Holds the adapter most recently assigned by either getCategoryList or
     * get_Popular_SubCategories. Both methods write this one field, so getadapter returns
     * whichever was built last.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {


    }
    public void onClickSearch() {

    }

    /**
     * Returns the shared adapter field. It stays null until one of the two category replies has
     * built an adapter from a non-empty list.
     */
    public CategoryAdapter getadapter() {
        return adapter;
    }

    /**
     * Number of slides in the current pager, set from the slider reply before setupSlider is
     * called. The auto-advance runnable wraps back to the first slide at this count.
     */
    int NUM_PAGES;
    Timer timer;
    /**
     * Index of the next slide the timer will show. It is read and advanced only inside the
     * runnable that the Handler posts to the main thread.
     */
    int currentPage = 0;
    /**
     * The first automatic page turn happens 1000 ms after setupSlider schedules the timer.
     */
    final long DELAY_MS = 1000;
    /**
     * After the first turn, the pager advances every 6000 ms.
     */
    final long PERIOD_MS = 6000;
    ViewPager_Adapter viewPager_adpater;
    /**
     * Slides parsed from the "slider_2" array. The slider reply replaces this list before it is
     * passed to setupSlider.
     */
    ArrayList<SliderModel> slider_model = new ArrayList<>();
    ViewPager viewPager;
    WormDotsIndicator wormDotsIndicator;
    /**
     * Starts the auto-advance timer, then builds the pager adapter with a click callback and binds
     * the dot indicator. It must run after viewPager, wormDotsIndicator and NUM_PAGES are set.
     */
    public void setupSlider(ArrayList<SliderModel> slider_model) {

        // The Handler is created on the thread that calls setupSlider. Volley delivers replies on
        // the main thread, so posted runnables run on the main thread and can safely touch the
        // ViewPager.
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // Wraps back to the start. With NUM_PAGES = 3 the ticks show pages 0, 1 and 2;
                // currentPage then reaches 3, is reset to 0, and page 0 is shown again.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Shows the current page with a smooth scroll, then advances the counter for the
                // next tick.
                viewPager.setCurrentItem(currentPage++, true);
            }
        };

        // The TimerTask runs on the Timer's own background thread, so it only posts the update
        // runnable through the Handler and never touches views directly.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, DELAY_MS, PERIOD_MS);


        // Each slide tap reports its model and position. The first position shares text, and every
        // later position opens the slide's URL.
        viewPager_adpater = new ViewPager_Adapter(activity,slider_model,new ViewPager_Adapter.ItemClick() {
            @Override
            public void Click(SliderModel model,int pos) {

                // The first slide shares the app with the user's referral code
                if (pos==0){
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=com.example.shop Referral by "+user.getReferal_code());
                    share.setType("text/plain");
                    startActivity(share);
                }else {
                    // A slide whose url is empty ignores taps. A non-empty link is opened through
                    // ACTION_VIEW by whatever app handles that URI.
                    if (!model.getUrl().isEmpty()){
                        String link =model.getUrl();
                        Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse(link));
                        startActivity(intent);
                    }
                }

            }
        });
        viewPager.setAdapter(viewPager_adpater);

        // Bound after the adapter is set, so the dots track the pages of this pager.
        wormDotsIndicator.setViewPager(viewPager);

    }


    /**
     * Creates the category strip's layout manager and animation, plus the three click listeners
     * that the category, ad and shop reply handlers later pass to their adapters. When
     * getActivity() returns null, none of this setup happens.
     */
    public void setupRecyclerView(){
        if (getActivity() != null){
            // Categories scroll horizontally in a single row, in their original order.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));

            setAnimation();

            // A category tap opens ShopsList_ProductList for that category's id and name,
            // replacing this fragment through HomeActivity.
            listner = new CategoryAdapter.onClickListner() {
                @Override
                public void onClicked(CategoryObject object) {
                    ((HomeActivity) activity).replaceFragment(ShopsList_ProductList.newInstance(object.getCategory_id(),object.getCategory_name()));
                }
            };

            // A tap on one of the listed ads opens SubCategoryFragment with that ad's category id
            // and name, the same screen the banner image opens.
            addslistner = new AddsAdapter.onClickListner() {
                @Override
                public void onClicked(String cat_id,String category_name) {
                    ((HomeActivity) activity).replaceFragment(new SubCategoryFragment(cat_id,category_name));
                }
            };


            // A shop tap starts the ShopDetails activity with the shop's id and name.
            shoplistlistner = new ShopListAdapter.onClickListner() {
                @Override
                public void onClick(String shop_id,String shop_name) {
                    Intent intent = new Intent(activity, ShopDetails.class);
                    intent.putExtra("shop_id",shop_id);
                    intent.putExtra("shop_name", shop_name);
                    // Both category extras are sent as empty strings, because a shop opened from
                    // the home screen is not tied to a chosen category.
                    intent.putExtra("category_id", "");
                    intent.putExtra("category_name", "");
                    startActivity(intent);
                }
            };
        }
    }



    /**
     * Loads the slide-from-bottom layout animation. scheduleLayoutAnimation makes it play on the
     * recycler's next layout, so the items animate in when an adapter is set.
     */
    private void setAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity,R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();

    }


    /**
     * Shows the refresh spinner and a blocking "Loading..." dialog, then posts the user id and
     * stored shop location. A reply with status true hides the retry layout and rebuilds the
     * category strip. A network error shows the retry layout and a toast. The progressDialog field
     * is replaced on every call, and onDestroyView dismisses it.
     */
    public void getCategoryList(){
        swipe.setRefreshing(true);
        Log.e("get_category", "call");
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // Replaced before the request is sent, so the reply appends into a fresh, empty list.
        categoryList = new ArrayList<>();

        String url = URLs.URL_GET_CATEGORIES;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("CatResp",response);
                swipe.setRefreshing(false);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("cat_res",response);
                    // On status false, the dialog and spinner are closed but the strip and retry
                    // layout are left unchanged.
                    if (jsonObject.getBoolean("status")){
                        layoutRetry.setVisibility(View.GONE);
                        swipe.setVisibility(View.VISIBLE);
                        JSONArray categoryArray = jsonObject.getJSONArray("categoryList");
                        for (int i=0;i<categoryArray.length();i++){
                            JSONObject categoryObject = categoryArray.getJSONObject(i);
                            CategoryObject category = new CategoryObject();
                            category.setCategory_id(categoryObject.getString("category_id"));
                            category.setCategory_name(categoryObject.getString("category_name"));
                            // category_image is optional and defaults to an empty string.
                            // category_id and category_name are required: a missing one throws
                            // JSONException, and the catch below only prints the stack trace,
                            // leaving the strip unchanged.
                            if (categoryObject.has("category_image")) {
                                category.setCategory_image(categoryObject.getString("category_image"));
                            }
                            else {
                                category.setCategory_image("");
                            }

                            categoryList.add(category);
                        }

                        // An empty categoryList keeps the adapter that is already on the strip, so
                        // a reply with no categories does not clear it.
                        if (categoryList.size() > 0) {
                            adapter = new CategoryAdapter(activity, categoryList, listner,"homeactivity");
                            recyclerView.setAdapter(adapter);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes both progress indicators before showing the retry layout, so the user can
                // tap Retry without the dialog in the way.
                swipe.setRefreshing(false);
                progressDialog.dismiss();
                layoutRetry.setVisibility(View.VISIBLE);
                Toast.makeText(activity,"Unable To Connect,Check Your Internet Connection",Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                params.put("user_id", String.valueOf(user.getId()));
                params.put("store_id", "");
                params.put("location",SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude",SharedPrefManager.getInstance(activity).getshop_details().getLatitude());
                params.put("longitude",SharedPrefManager.getInstance(activity).getshop_details().getLongitude());
                Log.e("Params", String.valueOf(params));
                return params;
            }
        };

        // Waits 90000 ms for each attempt, using Volley's default retry count and backoff
        // multiplier, so a slow server can be waited on for a long time before the error listener
        // runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent through the app-wide request queue from VolleySingleton, which delivers the
        // response or the error to the listeners above.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the same user and location parameters as the category request. A reply with status
     * true shows the offer header and a horizontal list of offer products; status false hides
     * both. Errors only stop the spinner.
     */
    public void getOffers(){
        swipe.setRefreshing(true);
        String url = URLs.URL_GET_OFFER_PRODUCTS;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipe.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("offer_resp",response);
                    // The header and list are made visible before parsing starts, so a parse
                    // failure leaves them shown with the previous adapter.
                    if (jsonObject.getBoolean("status")){
                        offer.setVisibility(View.VISIBLE);
                        offer_recycler.setVisibility(View.VISIBLE);
                        offer_arraylist = new ArrayList<>();
                        JSONArray productArray = jsonObject.getJSONArray("productList");
                        for (int i=0;i<productArray.length();i++){
                            JSONObject object = productArray.getJSONObject(i);
                            // Every key is required and stock must parse as an int. One malformed
                            // product throws JSONException, and no new adapter is built.
                            offer_arraylist.add(new OfferModel(
                                    object.getString("product_id"),
                                    object.getString("product_name"),
                                    object.getString("malayalam_name"),
                                    object.getString("originalprice"),
                                    object.getString("sellingprice"),
                                    object.getString("product_image"),
                                    object.getString("offer_price"),
                                    object.getInt("stock"),
                                    object.getString("vendor_name")
                            ));
                        }


                        // A new adapter and layout manager are set on every successful reply. The
                        // "home" tag is passed to the adapter as given.
                        offerAdapter = new OfferAdapter(activity,offer_arraylist,"home");
                        offer_recycler.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
                        offer_recycler.setAdapter(offerAdapter);

                    }else {
                        offer.setVisibility(View.GONE);
                        offer_recycler.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe.setRefreshing(false);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("store_id", "");
                params.put("location",SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude",SharedPrefManager.getInstance(activity).getshop_details().getLatitude());
                params.put("longitude",SharedPrefManager.getInstance(activity).getshop_details().getLongitude());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Requests the announcement with no parameters. A reply with status true fills the title and
     * message from its "data" object and shows the notification box; status false hides it. Errors
     * only stop the spinner.
     */
    private void get_announcement() {
        swipe.setRefreshing(true);
        String url = URLs.URL_GET_ANNOUNCEMENT;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipe.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("get_notificationsResp",response);
                    if (jsonObject.getBoolean("status")){
                       // "data" must be an object containing both "notification" and "title". If
                       // either is missing, the exception is thrown before the box is made
                       // visible.
                       JSONObject object = jsonObject.getJSONObject("data");
                            message.setText(object.getString("notification"));
                            title.setText(object.getString("title"));
                            notification.setVisibility(View.VISIBLE);
                    }else {
                        notification.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Fetches slide pictures and ads with no parameters. The "slider_2" array feeds the
     * auto-advancing pager, and the "adds" array feeds the banner image and the ad list. Both
     * arrays are read from the same reply, one after the other.
     */
    private void get_slider_pic() {
        swipe.setRefreshing(true);
        String url  = URLs.URL_GET_SLIDER_PIC;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipe.setRefreshing(false);
                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("slider_resp",response);
                    if (object.getBoolean("status")){

                        // If "slider_2" is missing, getJSONArray throws and the "adds" array below
                        // is never parsed either.
                        JSONArray jsonArray = object.getJSONArray("slider_2");

                            slider_model = new ArrayList<>();

                            // Set before setupSlider runs, because the timer's wrap check compares
                            // against it. For 4 slides the pager cycles through 0, 1, 2, 3 and
                            // back to 0.
                            NUM_PAGES = jsonArray.length();
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    slider_model.add(new SliderModel(jsonObject.getString("pic"),
                                            jsonObject.getString("url")));
                                }
                                setupSlider(slider_model);

                            }else {
                                // With no slides, the whole slider section is hidden and no timer
                                // is started.
                                relativelayoutSlider.setVisibility(View.GONE);
                            }

                        // The "adds" array is read only after the slider array has parsed
                        // successfully.
                        JSONArray jsonArray2 = object.getJSONArray("adds");

                            // The first ad is shown as the banner image, the rest go to the list
                            if (jsonArray2.length() > 0) {
                                JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
                                addcat_id=jsonObject2.getString("cat_id");
                                addcat_name=jsonObject2.getString("name");
                                // Loads the first ad's picture into the banner with Glide. Both
                                // listener methods return false, so Glide continues with its own
                                // handling of a successful load or a failure.
                                Glide.with(activity).load(jsonObject2.getString("pic")).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                }).into(addimage);
                            }

                            // Ads from index 1 onward go to the vertical list. For example, 3 ads
                            // give the banner ad 0 and a two-row list of ads 1 and 2, while 0 or 1
                            // ads hide the list.
                            if (jsonArray2.length()>1){

                                adds_array=new ArrayList<>();
                                // Starts at 1 because index 0 has already been used for the
                                // banner.
                                for (int j =1; j < jsonArray2.length(); j++) {
                                    JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
                                    adds_array.add(new AddsModel(jsonObject3.getString("pic"),
                                            jsonObject3.getString("cat_id"), jsonObject3.getString("name")));

                                }
                                addsAdapter = new AddsAdapter(activity,adds_array,addslistner);
                                adds_recycler.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false));
                                adds_recycler.setAdapter(addsAdapter);
                            }else {
                                adds_recycler.setVisibility(View.GONE);
                            }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Posts the user and location parameters. The frequent-products section is shown only when the
     * status is true and the list is non-empty; otherwise it is hidden. A network error shows the
     * connection toast.
     */
    public void get_user_frequent_products(){
        swipe.setRefreshing(true);
        Log.e("get_offers", "call");
        String url = URLs.URL_GET_USER_FREQUENT_PRODUCTS;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipe.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("frequent_resp",response);
                    if (jsonObject.getBoolean("status")){
                        frequent_layout.setVisibility(View.VISIBLE);
                            frequent_arraylist = new ArrayList<>();
                            JSONArray productArray = jsonObject.getJSONArray("productList");
                        // A reply with status true but an empty productList hides the section that
                        // was just made visible.
                        if (productArray.length() > 0) {
                            for (int i = 0; i < productArray.length(); i++) {
                                JSONObject object = productArray.getJSONObject(i);
                                // Every key is required. "offer" and "stock" must parse as ints,
                                // and a product missing any key throws JSONException, so no
                                // adapter is built.
                                frequent_arraylist.add(new FrequentModel(
                                        object.getString("product_id"),
                                        object.getString("product_name"),
                                        object.getString("malayalam_name"),
                                        object.getString("originalprice"),
                                        object.getString("sellingprice"),
                                        object.getString("product_image"),
                                        object.getInt("offer"),
                                        object.getInt("stock")

                                ));
                            }

                            // The adapter is built from the freshly filled list, and the
                            // horizontal layout manager is replaced on each successful reply.
                            frequentAdapter = new FrequentAdapter(activity, frequent_arraylist);
                            frequent_recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                            frequent_recycler.setAdapter(frequentAdapter);
                        }else {
                            frequent_layout.setVisibility(View.GONE);
                        }
                    }else {
                        frequent_layout.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe.setRefreshing(false);
                // Unlike the offer, slider and shop requests, this error listener also tells the
                // user about the connection failure.
                Toast.makeText(activity,"Unable To Connect,Check Your Internet Connection",Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("store_id", "");
                params.put("location",SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude",SharedPrefManager.getInstance(activity).getshop_details().getLatitude());
                params.put("longitude",SharedPrefManager.getInstance(activity).getshop_details().getLongitude());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    /**
     * Fetches popular subcategories with no parameters and shows them in a three-column grid in
     * popular_recycler. It also reassigns the shared adapter field, so getadapter returns this
     * adapter after a successful reply.
     */
    public void get_Popular_SubCategories(){
        swipe.setRefreshing(true);
        Log.e("get_subcategory", "call");

        String url = URLs.URL_GET_POPULAR_SUBCATEGORIES;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipe.setRefreshing(false);
                try {
                    Log.e("popular",response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")){
                        popular_recycler.setVisibility(View.VISIBLE);
                        subcategoryList = new ArrayList<>();
                        JSONArray subcategoryArray = jsonObject.getJSONArray("subcategoryList");
                        for (int i=0;i<subcategoryArray.length();i++){
                            JSONObject subcategoryObject = subcategoryArray.getJSONObject(i);
                            CategoryObject category = new CategoryObject();
                            category.setCategory_id(subcategoryObject.getString("subcategory_id"));
                            category.setCategory_name(subcategoryObject.getString("subcategory_name"));
                            // subcategory_image is optional and defaults to an empty string. The
                            // id and name are stored in CategoryObject's category fields so that
                            // CategoryAdapter can display them.
                            if (subcategoryObject.has("subcategory_image")) {
                                category.setCategory_image(subcategoryObject.getString("subcategory_image"));
                            }
                            else {
                                category.setCategory_image("");
                            }
                            subcategoryList.add(category);
                        }
                        if (subcategoryList.size() > 0) {
                            // Uses listner2 and the "activity" tag, where the home category strip
                            // uses listner and "homeactivity".
                            adapter = new CategoryAdapter(activity, subcategoryList, listner2,"activity");
                            popular_recycler.setAdapter(adapter);

                            // Three columns, matching the span count given to SpacesItemDecoration
                            // below.
                            popular_recycler.setLayoutManager(new GridLayoutManager(activity,3));
                            int spacing =activity.getResources().getDimensionPixelSize(R.dimen.item_spacing) ;
                            // The spacing comes from the item_spacing dimension in pixels. The
                            // false argument and the 0 are passed to SpacesItemDecoration as
                            // given.
                            popular_recycler.addItemDecoration(new SpacesItemDecoration(3,spacing,false,0));
                        }
                    }
                    else {
                        popular_recycler.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe.setRefreshing(false);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    /**
     * Posts the user and location parameters with an empty category_id. A reply with status true
     * shows the "shops" header and puts the parsed shops in a three-column grid; status false
     * hides the header and the grid.
     */
    public void getShopsList(){
        swipe.setRefreshing(true);
        // The list is replaced before the request is sent, so the reply fills a fresh, empty list.
        shoplist = new ArrayList<>();
        String url = URLs.URL_GET_SHOP_LIST;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipe.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("shoplist",response);
                    if (jsonObject.getBoolean("status")){
                        // This is the same popular_recycler that get_Popular_SubCategories fills.
                        // When both run, whichever reply arrives last decides the adapter.
                        popular_recycler.setVisibility(View.VISIBLE);
                        shops.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("shop_list");
                        for (int i=0;i< jsonArray.length();i++){
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            ShopListModel listModel = new ShopListModel();
                            listModel.setName(jsonObject2.getString("name"));
                            listModel.setId(jsonObject2.getString("id"));
                            listModel.setLocation(jsonObject2.getString("location"));
                            // The "mobile" value is stored as both the contact number and the
                            // WhatsApp number.
                            listModel.setContact_no(jsonObject2.getString("mobile"));
                            listModel.setWhatsap_no(jsonObject2.getString("mobile"));
                            listModel.setRating(jsonObject2.getString("rating"));
                            listModel.setImage(jsonObject2.getString("image"));
                            listModel.setCity(jsonObject2.getString("city"));
                            listModel.setDist(jsonObject2.getString("district"));
                            // Every key is required. One shop missing any of them throws
                            // JSONException, and the grid keeps its previous adapter.
                            listModel.setOffer(jsonObject2.getString("best_offer_percentage"));
                            shoplist.add(listModel);
                        }
                        // No adapter is set when the list is empty, so the header stays visible
                        // above the recycler's previous contents.
                        if (shoplist.size() > 0) {
                            shoplistadapter = new ShopListAdapter(activity, shoplist, shoplistlistner, category_id,"home");
                            popular_recycler.setAdapter(shoplistadapter);
                            // Uses getContext() for the grid's layout manager, while the adapter
                            // receives the saved activity.
                            popular_recycler.setLayoutManager(new GridLayoutManager(getContext(),3));
                        }

                    }else {
                        popular_recycler.setVisibility(View.GONE);
                        shops.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipe.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("category_id", "");
                params.put("location",SharedPrefManager.getInstance(activity).getshop_details().getLocation());
                params.put("latitude",SharedPrefManager.getInstance(activity).getshop_details().getLatitude());
                params.put("longitude",SharedPrefManager.getInstance(activity).getshop_details().getLongitude());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider's timer turns this view's pager; a new view starts its own. The dialog closes
        // with its screen, so a later reply's dismiss finds no window left behind.
        if (timer != null) {
            timer.cancel();
        }
        progressDialog.dismiss();
    }

}
