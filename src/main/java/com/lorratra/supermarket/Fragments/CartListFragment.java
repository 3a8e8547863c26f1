/*
 * Shows the signed-in user's cart as a one-column list and keeps the total, the item count and the
 * purchase button in step with the server. On view creation, getCartlistItems posts the user id
 * and fills cartListModels from the reply. setupRecyclerView then binds that list and decides
 * whether buying is allowed. Row callbacks post count changes or removals to the server, and each
 * successful reply re-runs displayTotal. Subtotal and total labels are looked up in the host
 * activity rather than in this fragment's layout, so the host layout must contain them.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Activities.CartlistActivity;
import com.lorratra.supermarket.Activities.ConfirmOrderActivity;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Activities.ProductDetailsActivity;
import com.lorratra.supermarket.Adapters.CartAdapter;
import com.lorratra.supermarket.Models.CartListModel;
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

public class CartListFragment extends Fragment {
    public static int NotificationCountCart;
    private RecyclerView recyclerView;
    /**
     * This same list object is handed to CartAdapter. getCartlistItems replaces it, and the
     * adapter is built afterwards, so both hold the instance that the server reply fills.
     */
    public ArrayList<CartListModel> cartListModels = new ArrayList<>();
    ProductObject product;

    CartAdapter cartAdapter;
    TextView textViewReminder, textViewPurchase;
    Activity activity;
    String pdt_id;
    User user;
    TextView subtotal, totalamount;
    /**
     * Set only by setupRecyclerView and displayTotal. It decides whether the button opens
     * ConfirmOrderActivity or just closes the host screen.
     */
    boolean flagpurchaseenable = false;
    /**
     * Number of product rows in the last successful cart reply. It is written to HomeActivity's
     * static badge count and shown in the subtotal label.
     */
    int tot = 0;
    double total_new;
    /**
     * Taken from the cart reply's "first_time" flag and passed through unchanged to
     * ConfirmOrderActivity.
     */
    boolean first_time=false;
    /**
     * Holds the most recent dialog from getCartlistItems or removeCartItem, so onDestroyView can
     * close it.
     */
    ProgressDialog progressDialog;

    public static CartListFragment newInstance() {
        return new CartListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cart_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewList);

        // activity was stored by onAttach, which the fragment lifecycle runs before onCreateView.
        user = SharedPrefManager.getInstance(activity).getUser();
        subtotal = activity.findViewById(R.id.subtotal);
        // Must come before the adapter is constructed below, because it swaps in the fresh
        // cartListModels that the adapter has to share. The request is asynchronous, so
        // totalamount is assigned before the reply arrives.
        getCartlistItems();
        CartAdapter.OnItemClickListener onItemClickListener = new CartAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CartListModel item, int pos) {

                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                intent.putExtra("qty", item.getProduct_count());
                intent.putExtra("id", item.getProduct_id());
                intent.putExtra("count", item.getProduct_count());
                Log.d("qq", item.getProduct_id());

                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onItemRemoved(CartListModel model, int position) {
                // The position is kept so the row can be dropped locally only after the server
                // confirms the removal.
                removeCartItem(position, model.getCart_id());
            }


            @Override
            public void onAddItem(CartListModel model, int positon, int countnew) {
                // Sends the new absolute count, not a delta. Increment and decrement therefore
                // share one request.
                updateProductCount(model.getCart_id(), countnew);

            }

            @Override
            public void onsubItem(CartListModel model, int positon, int countnew) {
                updateProductCount(model.getCart_id(), countnew);
            }
        };
        cartAdapter = new CartAdapter(activity, cartListModels, onItemClickListener);
        textViewReminder = view.findViewById(R.id.textViewReminder);
        textViewPurchase = view.findViewById(R.id.textViewPurchase);
        textViewPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is false the button reads "Continue Shopping" and finishing the
                // host returns the user to the previous screen.
                if (flagpurchaseenable) {
                    Intent intent = new Intent(activity, ConfirmOrderActivity.class);
                    intent.putExtra("first_time",first_time);
                    activity.startActivity(intent);

                } else {

                    activity.finish();
                }
            }
        });
        totalamount = activity.findViewById(R.id.textViewTotalAmount);
        return view;
    }

    public void getCartlistItems() {
        // The local copy is what the reply callbacks close. The field copy lets onDestroyView
        // reach the same dialog.
        ProgressDialog progressDialog = this.progressDialog = new ProgressDialog(activity);

        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Any rows from an earlier load are discarded; the list is rebuilt only from this reply.
        cartListModels = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_CART_LIST
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    Log.e("RESP", response);
                    JSONObject jsonObject = new JSONObject(response);
                    boolean flag = jsonObject.getBoolean("status");
                    if (flag) {
                        JSONArray jsonArray = jsonObject.getJSONArray("products");
                        // Example: a reply with 3 products sets the badge to 3 and the label to
                        // "Subtotal (3 item)".
                        tot = jsonArray.length();

                        Log.e("subtotal", response);
                        HomeActivity.NotificationCountCart = tot;
                        first_time=jsonObject.getBoolean("first_time");
                        subtotal.setText("Subtotal (" + String.valueOf(tot) + " item" + ")");
                        // Every listed key is required. A missing key throws JSONException, which
                        // abandons the loop before setupRecyclerView, so the list is never bound.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            CartListModel cartListModel = new CartListModel();
                            cartListModel.setCart_id(obj.getString("cart_id"));
                            cartListModel.setProduct_id(obj.getString("product_id"));
                            cartListModel.setProduct_count(obj.getString("product_count"));
                            cartListModel.setProduct_image(obj.getString("product_image"));
                            cartListModel.setProduct_name(obj.getString("product_name"));
                            cartListModel.setProduct_price(obj.getString("product_price"));
                            cartListModel.setStock(obj.getInt("product_stock"));
                            cartListModel.setVendor(obj.getString("vendor_name"));
                            cartListModel.setProduct_unit_price(obj.getString("product_unit_price"));


                            cartListModels.add(cartListModel);


                        }

                        // Runs only when status is true. A false status shows "No Data" and leaves
                        // the list and totals untouched.
                        setupRecyclerView();
                    } else {
                        Toast.makeText(activity, "No Data", Toast.LENGTH_SHORT).show();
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
                // The cart is identified by user id alone; user comes from SharedPrefManager in
                // onCreateView.
                params.put("user_id", String.valueOf(user.getId()));
                return params;
            }
        };
        // Allows 20 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    /**
     * Unlike load and remove, no progress dialog is shown, so repeated taps can queue several
     * requests. Only a true status triggers displayTotal to recompute the amount.
     */
    private void updateProductCount(String cart_id, int countnew) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_UPDATE_CART_ITEM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("status");
                            Log.d("updatemsg", msg);

                            // The status key is read here as a boolean; the getString above only
                            // logs it.
                            if (jsonObject.getBoolean("status")) {
                                displayTotal();
                            } else {
                                Toast.makeText(activity, "Sorry Not Updated", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(activity, "Connection Failed", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("cart_id", cart_id);
                params.put("count", String.valueOf(countnew));
                Log.d("upparams", params.toString());
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Removes one cart row on the server. Only after the reply confirms it does the adapter drop
     * that row and refresh the badge, subtotal and total.
     */
    private void removeCartItem(int position, String cart_id) {
        ProgressDialog progressDialog = this.progressDialog = new ProgressDialog(activity);

        progressDialog.setMessage("Removing...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_REMOVE_CART_ITEM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("status");
                            Log.d("mess", response);

                            if (jsonObject.getBoolean("status")) {
                                // An empty cart relaunches CartlistActivity and finishes this
                                // host. Execution still continues into the lines below, so the
                                // toast and label updates still run.
                                if (jsonObject.getInt("cart_count") == 0)

                                {

                                    startActivity(new Intent(activity, CartlistActivity.class));
                                    activity.finish();
                                }

                                Log.e("item remove", "insde");
                                Toast.makeText(getActivity(), "Item removed from Cart", Toast.LENGTH_SHORT).show();
                                // The badge takes the server's remaining count rather than
                                // decrementing locally.
                                HomeActivity.NotificationCountCart = jsonObject.getInt("cart_count");
                                subtotal.setText("Subtotal (" + String.valueOf(HomeActivity.NotificationCountCart) + " item" + ")");
                                // position is the adapter index captured when the row's remove
                                // callback fired.
                                cartAdapter.removeCartitem(position);
                                displayTotal();

                            } else {
                                Toast.makeText(activity, "Item not removed", Toast.LENGTH_SHORT).show();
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
                params.put("user_id", String.valueOf(user.getId()));
                params.put("cart_id", cart_id);
                Log.d("removeparams", params.toString());

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Uses the adapter's calculateTotals for the amount, then applies the same purchase rule as
     * setupRecyclerView. Example: with a purchase limit of "500" and a below-limit delivery charge
     * of "0", a total of 450 shows the reminder and "Continue Shopping", while 520 enables
     * "Purchase".
     */
    public void displayTotal() {
        double tot = cartAdapter.calculateTotals(cartListModels);
        totalamount.setText("Rs " + String.format("%.2f", tot));

        // Buying is enabled either when the total reaches the shop's purchase limit or when the
        // shop's below-limit delivery charge is anything other than the string "0". In the second
        // case the total does not matter.
        if (tot >= Double.parseDouble(SharedPrefManager.getInstance(activity).getshop_details().getPurchase_limit())
                ||
                !SharedPrefManager.getInstance(getContext()).getshop_details().getBelow_purchse_amount_delivery_charge().equals("0")) {
            textViewReminder.setVisibility(View.GONE);
            flagpurchaseenable = true;
            textViewPurchase.setText("Purchase");
        } else {
            flagpurchaseenable = false;
            textViewReminder.setVisibility(View.VISIBLE);
            textViewReminder.setText("You can only purchase for amount greater than Rs " + SharedPrefManager.getInstance(getContext()).getshop_details().getPurchase_limit());
            textViewPurchase.setText("Continue Shopping");
        }
    }

    /**
     * Adds up product_price of every row. A non-numeric price throws NumberFormatException, and an
     * empty list gives 0.0.
     */
    public double calculateTotal(ArrayList<CartListModel> itemsList) {
        double total = 0.0;
        for (int i = 0; i < itemsList.size(); i++) {
            total = total + Double.valueOf(itemsList.get(i).getProduct_price());
        }
        return total;
    }

    /**
     * Called only after a successful cart load. It binds the adapter, plays the entry animation
     * and sets the first total and purchase state from calculateTotal.
     */
    public void setupRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        setAnimation();
        int spacingInPixels = activity.getResources().getDimensionPixelSize(R.dimen.item_spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(1, spacingInPixels, false, 0));

        recyclerView.setAdapter(cartAdapter);
        // This first total comes from the row prices; later refreshes go through the adapter in
        // displayTotal.
        total_new = calculateTotal(cartListModels);
        Log.d("newtotal", total_new + "");
        totalamount.setText("Rs " + String.format("%.2f", total_new));
        Log.d("cartlisttotalwww", total_new + "");
        if (total_new >= Double.parseDouble(SharedPrefManager.getInstance(activity).getshop_details().getPurchase_limit()) || !SharedPrefManager.getInstance(activity).getshop_details().getBelow_purchse_amount_delivery_charge().equals("0")) {
            textViewReminder.setVisibility(View.GONE);
            flagpurchaseenable = true;
            textViewPurchase.setText("Purchase");
        } else {
            textViewReminder.setVisibility(View.VISIBLE);
            textViewReminder.setText("You can only purchase for amount greater than Rs " + SharedPrefManager.getInstance(getContext()).getshop_details().getPurchase_limit());
            flagpurchaseenable = false;
            textViewPurchase.setText("Continue Shopping");
        }
    }

    private void setAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned extras are only logged, and rows are redrawn from the local list rather than
        // reloaded from the server.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Only reached for the request code used when opening ProductDetailsActivity, and only
            // when that screen returns RESULT_OK.
            Log.d("refrehvalues", String.valueOf(data.getIntExtra("position", 0)));
            Log.d("frehvalues", String.valueOf(data.getFloatExtra("count", 0)));

            cartAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed with its screen, so a later reply's dismiss finds no window left behind.
        progressDialog.dismiss();
    }

}
