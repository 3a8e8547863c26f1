/*
 * Runs the checkout screen. onCreate starts a cart request, and its reply fills cartListModels and
 * del_amount, then setupRecyclerView derives itemList and the totals. Tapping take-order uses
 * del_amount to choose the path: a positive charge first asks the server for remaining coupons,
 * and a zero charge goes straight to AddressConfirm. A radio group sets payment_status, and a
 * separate request fills the pincode spinner. An inner adapter keeps one address checked at a time
 * through select_last_pos and sel_address_id.
 */
package com.lorratra.supermarket.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.lorratra.supermarket.Adapters.ConfirmAdapter;
import com.lorratra.supermarket.Models.AddressModel;
import com.lorratra.supermarket.Models.CartListModel;
import com.lorratra.supermarket.Models.District;
import com.lorratra.supermarket.Models.Pincode;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.SpacesItemDecoration;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.Models.SelectedItem;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout screen. It loads the cart and delivery charge, shows totals, takes the payment type and
 * hands the cart JSON, coordinates, coupon choice, payment type and sometimes the total to
 * AddressConfirm.
 */
public class ConfirmOrderActivity extends AppCompatActivity {
    private Toolbar toolbar;
    TextView tv_total_amount, tv_delivery, total_amount_payable;
    RecyclerView pdt_recyclerview, AddressViewList;
    String product_name;
    /**
     * Payment code sent to AddressConfirm: "1" when the checked radio button reads COD in any
     * letter case, otherwise "2". It starts at "1" in onCreate, so the default is cash on
     * delivery.
     */
    String payment_status;
    Button buttonTakeOrder;
    Button buttonAddAddress;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    private ArrayList<ProductObject> productList;
    MaterialSpinner spinnerPincode;
    MaterialSpinner spinnerDistrict;
    TextInputEditText editTextAddress;
    TextInputEditText editTextArea;
    TextInputEditText editTextLandMark;
    TextInputEditText editTextCity;
    TextInputEditText editTextContactName;
    TextInputEditText editTextContactNumber;
    ProgressBar progress1;
    LinearLayout linear_address;
    CardView card_address;
    RadioButton rb1;
    RadioGroup rg1;
    /**
     * Adapter index of the address last checked. It starts at the int default 0, so the first
     * check anywhere also clears item 0.
     */
    int select_last_pos;

    User user;
    /**
     * Sent to AddressConfirm as the strings held here, including their empty starting values.
     */
    String lat = "", lon = "";
    /**
     * Set only by the success callback of getLastKnownLocation, and only with a non-null fix.
     */
    Location lastLocation;
    String user_dist = "";
    String user_pin = "";
    /**
     * grandTotal is the sum of product prices without delivery, recomputed on each
     * setupRecyclerView call.
     */
    double grandTotal = 0, item_total_price = 0;
    String pincode_ = "", district_id = "";
    /**
     * Delivery charge from the cart reply. It stays 0 until a reply with status true arrives, and
     * it decides whether take-order goes through the coupon check.
     */
    double del_amount = 0;
    ArrayList<District> districts = new ArrayList();
    ArrayList<Pincode> pincodes = new ArrayList();
    /**
     * Backing list for AddressListAdapter, which holds this same list object rather than a copy.
     */
    ArrayList<AddressModel> addressList = new ArrayList<>();
    /**
     * Address id of the latest checked address row. Unchecking a row leaves the previous id in
     * place.
     */
    String sel_address_id = "";
    /**
     * Cart JSON from getSelecteditems. It is null until the first product of a cart reply has been
     * parsed.
     */
    String itemList;
    String check_status = "";
    /**
     * Kept on the activity, so its value carries over between take-order taps in the same
     * instance.
     */
    boolean coupon_status = false;
    boolean first_time = false;
    /**
     * Replaced with a new empty list at the start of each cart load, then filled from the reply.
     */
    public ArrayList<CartListModel> cartListModels = new ArrayList<>();


    /**
     * Finds the views, reads the saved user, and starts the location, cart and pincode work. All
     * three finish asynchronously, so totals and itemList are empty until their replies arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_delivery = (TextView) findViewById(R.id.tv_delivery);
        AddressViewList = (RecyclerView) findViewById(R.id.AddressViewList);
        rg1 = (RadioGroup) findViewById(R.id.radioGroup);

        // The flag is only read when the extra is present, otherwise it stays false.
        if(getIntent().hasExtra("first_time")){
            first_time = getIntent().getBooleanExtra("first_time",false);
        }
        payment_status = "1";
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group and looks the button up on the whole
                // activity to get its label text.
                int selectedId = rg1.getCheckedRadioButtonId();
                rb1 = (RadioButton) findViewById(selectedId);
                check_status = rb1.getText().toString();
                if (check_status.equalsIgnoreCase("COD")) {
                    payment_status = "1";
                } else {
                    payment_status = "2";
                }
            }
        });

        linear_address = (LinearLayout) findViewById(R.id.linear_address);
        card_address = (CardView) findViewById(R.id.card_address);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The stored user supplies the user_id for the cart and coupon requests.
        user = SharedPrefManager.getInstance(this).getUser();
        // Runs before checkLocationPermission, so on a launch without location permission it does
        // nothing, and lastLocation stays unset unless this is called again.
        getLastKnownLocation();
        tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
        total_amount_payable = (TextView) findViewById(R.id.total_amount_payable);
        pdt_recyclerview = (RecyclerView) findViewById(R.id.pdt_recyclerview);
        buttonTakeOrder = (Button) findViewById(R.id.buttonTakeOrder);
        buttonAddAddress = (Button) findViewById(R.id.buttonAddAddress);
        editTextContactName = (TextInputEditText) findViewById(R.id.editTextContactName);
        editTextAddress = (TextInputEditText) findViewById(R.id.editTextAddress);
        editTextContactNumber = (TextInputEditText) findViewById(R.id.editTextContactNumber);
        editTextArea = (TextInputEditText) findViewById(R.id.editTextArea);
        editTextLandMark = (TextInputEditText) findViewById(R.id.editTextLandMark);
        editTextCity = (TextInputEditText) findViewById(R.id.editTextCity);
        progress1 = (ProgressBar) findViewById(R.id.progress1);

        // Volley delivers the reply on the main thread, so setupRecyclerView can update views
        // directly.
        getCartlistItems();
        buttonTakeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a positive charge the coupon reply decides coupon_status before
                // AddressConfirm opens. A zero or negative charge skips that request.
                if (del_amount > 0) {
                    get_my_coupons();
                } else {
                    // If tapped before the cart reply, this sends a null cart and a total of
                    // "0.0".
                    Intent intent_addr = new Intent(getApplicationContext(), AddressConfirm.class);
                    intent_addr.putExtra("cart", itemList);
                    intent_addr.putExtra("lat", lat);
                    intent_addr.putExtra("lon", lon);
                    intent_addr.putExtra("coupon_status", coupon_status);
                    intent_addr.putExtra("payment_status", payment_status);
                    // Only this path adds a "total" extra. Example: grandTotal 250.0 and
                    // del_amount 0 give "250.0", the format String.valueOf gives a double.
                    intent_addr.putExtra("total", String.valueOf(grandTotal +del_amount));
                    startActivity(intent_addr);
                }


            }
        });
        // Asks only for fine location, and only when neither fine nor coarse is already granted.
        checkLocationPermission();
        setupSpinners();

        buttonAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(ConfirmOrderActivity.this, AddressAddActivity.class);
                startActivity(i1);
                // finish() takes this screen off the back stack, so going back from the
                // add-address screen does not return here.
                finish();
            }
        });
    }

//############## Setting Up Spinners ###############################

    public void setupSpinners() {

        /*            SET UP Pincode*/

        spinnerPincode = (MaterialSpinner) findViewById(R.id.spinnerPincode);

        /*            SET UP Districts*/
        spinnerDistrict = (MaterialSpinner) findViewById(R.id.spinnerDistrict);

        // Only the pincode list is requested here. Both spinners must be found first because the
        // reply handler sets the adapter on spinnerPincode.
        getPincodes();

    }

    /**
     * Builds a JSON array with one object per cart line, in cart order, holding product_id and
     * product_count as strings. The key names come from SelectedItem's field names through Gson.
     */
    private String getSelecteditems() {
        ArrayList<SelectedItem> list = new ArrayList<>();
        for (int i = 0; i < cartListModels.size(); i++) {
            SelectedItem myobj = new SelectedItem();
            myobj.product_id = cartListModels.get(i).getProduct_id();
            myobj.product_count = String.valueOf(cartListModels.get(i).getProduct_count());
            list.add(myobj);
        }
        Gson gson = new Gson();
        // Example: two lines with ids 12 and 7 and counts 2 and 1 give a two-element array in that
        // order. An empty cart gives "[]".
        String s = gson.toJson(list);
        System.out.println(s);
        return s;
    }

    /**
     * POSTs with no parameters and expects {"status":bool,"pincode":[{"id","pincode"}]}. The list
     * is replaced first, so spinner index i matches pincodes.get(i).
     */
    private void getPincodes() {
        pincodes = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_PINCODES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            Log.e("pin", response);
                            boolean status = jsonObject.getBoolean("status");
                            // With status false a toast appears, and the spinner keeps whatever
                            // adapter it had.
                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("pincode");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    Pincode pincode = new Pincode();
                                    pincode.setId(jsonObject1.getString("id"));
                                    pincode.setName(jsonObject1.getString("pincode"));
                                    pincodes.add(pincode);

                                }
                                // An empty array leaves the spinner without a new adapter instead
                                // of showing an empty one.
                                if (pincodes.size() > 0) {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                            ConfirmOrderActivity.this, R.layout.spinner_item_small, getStringArrayPincode(pincodes));
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinnerPincode.setAdapter(adapter);
                                }
                            } else {
                                Toast.makeText(ConfirmOrderActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // A missing key or malformed body is only logged, and the user sees
                            // nothing.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ConfirmOrderActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The server gets an empty form body, so the pincode list does not depend on the
                // user.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Same retry settings as the other requests here: 20 s, then one retry at 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Copies the names in list order, so the spinner text at index i is pincodes.get(i).getName().
     * An empty list gives a zero-length array.
     */
    public String[] getStringArrayPincode(ArrayList<Pincode> pic) {
        String[] str_case = new String[pic.size()];

        for (int i = 0; i < pic.size(); i++) {
            str_case[i] = pic.get(i).getName();

        }
        return str_case;
    }


    /**
     * Returns true if either fine or coarse is granted. Otherwise it starts the system request
     * with code 6 and returns false right away, before the user answers.
     */
    public boolean checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    6);
            return false;
        } else return true;
    }

    /**
     * Asks the fused provider for its cached fix. It does not start fresh location updates.
     */
    public void getLastKnownLocation() {

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Either permission is enough. Without both, the method returns without requesting a fix
        // or reporting anything.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location lastKnownLocation) {
                            // Got last known location. In some rare situations this can be null.
                            if (lastKnownLocation != null) {
                                // A null result keeps any earlier value, so lastLocation is never
                                // cleared here.
                                lastLocation = lastKnownLocation;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("MapDemoActivity", "Error trying to get last GPS location");
                            e.printStackTrace();
                        }
                    });
        }

    }


//##########Get cart list items ###################

    private void getCartlistItems() {

        // Local dialog, dismissed first in both the success and the error listener, so a JSON
        // failure still closes it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // The list is reset before the request, so a reload does not append to old lines.
        cartListModels = new ArrayList();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_CART_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);


                            Log.e("cart_items", response);
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                // getDouble throws if delivery_charge is missing or not numeric.
                                // The catch below then skips all products, and del_amount keeps
                                // its earlier value.
                                del_amount = jsonObject.getDouble("delivery_charge");
                                JSONArray jsonArray = jsonObject.getJSONArray("products");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    CartListModel cartItem = new CartListModel();
                                    cartItem.setVendor(jsonObject1.getString("vendor_name"));
                                    cartItem.setCart_id(jsonObject1.getString("cart_id"));
                                    cartItem.setProduct_id(jsonObject1.getString("product_id"));
                                    cartItem.setProduct_count(jsonObject1.getString("product_count"));
                                    cartItem.setProduct_image(jsonObject1.getString("product_image"));
                                    cartItem.setProduct_name(jsonObject1.getString("product_name"));
                                    cartItem.setProduct_price(jsonObject1.getString("product_price"));
                                    cartItem.setProduct_unit_price(jsonObject1.getString("product_unit_price"));
                                    cartListModels.add(cartItem);
                                    // Called once per parsed product. Each call rebuilds the
                                    // adapter and totals, and the last call reflects the full
                                    // list. With an empty products array it never runs, so
                                    // itemList stays null and the totals keep their layout text.
                                    setupRecyclerView();
                                }

                            } else {
                                // With status false, del_amount and the list are left as the reset
                                // left them.
                                Toast.makeText(ConfirmOrderActivity.this, "No Data", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ConfirmOrderActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The cart is looked up by the stored user's id, sent as a form field.
                params.put("user_id", String.valueOf(user.getId()));
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Derives the JSON payload, the adapter and all three amount texts from cartListModels and
     * del_amount, so it must run after both are set.
     */
    public void setupRecyclerView() {
        // Rebuilt on each call, so itemList always matches the lines parsed so far.
        itemList = getSelecteditems();
        Log.e("cart", itemList);
        pdt_recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
        pdt_recyclerview.setAdapter(new ConfirmAdapter(this, cartListModels));
        // Example: prices "120.50" and "80" give 200.5, and with del_amount 30 the screen shows
        // ₹200.50, ₹30.00 and ₹230.50.
        grandTotal = calculateTotal(cartListModels);
        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        tv_total_amount.setText("₹" + String.format("%.2f", grandTotal));

        String check_charge = SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getBelow_purchse_amount_delivery_charge();
        Log.e("data",check_charge);

        // The payable amount is computed on the fly and not stored, so take-order recomputes it as
        // grandTotal + del_amount.
        total_amount_payable.setText("₹" + String.format("%.2f", grandTotal + del_amount));
        tv_delivery.setText("₹" + String.format("%.2f", del_amount));
        Log.e("del", String.valueOf(del_amount));
    }


    /**
     * POSTs user_id and reads status and remaining_coupon. Every branch that opens AddressConfirm
     * sends cart, lat, lon, coupon_status and payment_status, but no "total".
     */
    public void get_my_coupons() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_MY_COUPONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("CouponResp", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                int remaining_coupon = jsonObject.getInt("remaining_coupon");
                                // Only a positive remaining count asks the user. Zero, negative or
                                // status false go straight on without a coupon.
                                if (remaining_coupon > 0) {
                                    // Dialog is cancelable by default, so back or an outside tap
                                    // closes it without starting AddressConfirm and leaves
                                    // coupon_status unchanged.
                                    final Dialog dialog = new Dialog(ConfirmOrderActivity.this);
                                    dialog.setContentView(R.layout.coupon_alert);
                                    TextView yes = dialog.findViewById(R.id.yes);
                                    TextView no = dialog.findViewById(R.id.no);
                                    yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The flag is stored on the activity before starting,
                                            // so a later order here without a delivery charge reuses it.
                                            coupon_status = true;
                                            Intent intent_addr = new Intent(getApplicationContext(), AddressConfirm.class);
                                            intent_addr.putExtra("cart", itemList);
                                            intent_addr.putExtra("lat", lat);
                                            intent_addr.putExtra("lon", lon);
                                            intent_addr.putExtra("coupon_status", coupon_status);
                                            intent_addr.putExtra("payment_status", payment_status);
                                            startActivity(intent_addr);
                                            dialog.dismiss();
                                        }

                                    });
                                    no.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Choosing no clears any earlier yes before the extras
                                            // are built.
                                            coupon_status = false;
                                            Intent intent_addr = new Intent(getApplicationContext(), AddressConfirm.class);
                                            intent_addr.putExtra("cart", itemList);
                                            intent_addr.putExtra("lat", lat);
                                            intent_addr.putExtra("lon", lon);
                                            intent_addr.putExtra("coupon_status", coupon_status);
                                            intent_addr.putExtra("payment_status", payment_status);
                                            startActivity(intent_addr);
                                            dialog.dismiss();
                                        }

                                    });

                                    dialog.show();
                                } else {
                                    // This and the status-false branch have no coupon to use, so
                                    // an earlier "yes" in this same activity instance is dropped.
                                    coupon_status = false;
                                    Intent intent_addr = new Intent(getApplicationContext(), AddressConfirm.class);
                                    intent_addr.putExtra("cart", itemList);
                                    intent_addr.putExtra("lat", lat);
                                    intent_addr.putExtra("lon", lon);
                                    intent_addr.putExtra("coupon_status", coupon_status);
                                    intent_addr.putExtra("payment_status", payment_status);
                                    startActivity(intent_addr);
                                }
                            } else {
                                coupon_status = false;
                                Intent intent_addr = new Intent(getApplicationContext(), AddressConfirm.class);
                                intent_addr.putExtra("cart", itemList);
                                intent_addr.putExtra("lat", lat);
                                intent_addr.putExtra("lon", lon);
                                intent_addr.putExtra("coupon_status", coupon_status);
                                intent_addr.putExtra("payment_status", payment_status);
                                startActivity(intent_addr);
                            }
                        } catch (JSONException e) {
                            // On a malformed reply nothing opens, and the user is told so.
                            e.printStackTrace();
                            Toast.makeText(ConfirmOrderActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure opens nothing, so the user has to tap take-order again to
                // retry.
                Toast.makeText(ConfirmOrderActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", String.valueOf(user.getId()));
                Log.d("addparams", map.toString());
                return map;
            }
        };
        // 20 s for the first attempt and 40 s for the single retry. The POST may reach the server
        // twice if the first reply is lost.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Adds each line's product_price as it stands, so product_count and product_unit_price play no
     * part. A non-numeric price throws NumberFormatException, which the JSONException catch in
     * getCartlistItems does not handle. An empty list gives 0.
     */
    public double calculateTotal(ArrayList<CartListModel> rawlist) {
        double total = 0;
        for (int i = 0; i < rawlist.size(); i++) {
            total = total + (Double.valueOf(rawlist.get(i).getProduct_price()));
        }
        return total;
    }


    /**
     * One-column grid with its own nested scrolling off, so it scrolls with the enclosing view.
     * Each call adds another spacing decoration.
     */
    private void setupRecyclerViews() {
        AddressViewList.setLayoutManager(new GridLayoutManager(this, 1));
        AddressViewList.setNestedScrollingEnabled(false);
        int spacingInPixels = this.getResources().getDimensionPixelSize(R.dimen.item_spacing);
        AddressViewList.addItemDecoration(new SpacesItemDecoration(1, spacingInPixels, false, 0));
        AddressViewList.setAdapter(new AddressListAdapter(this, addressList));


    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_house_detail, tv_area, tv_district, tv_landmark, tv_pincode, tv_cont_name, tv_cont_no;
        ImageView tv_edit;
        RadioButton sel_address;
        CheckBox ch1;


        public MyViewHolder(View view) {
            super(view);


            tv_house_detail = (TextView) view.findViewById(R.id.tv_house_detail);
            tv_area = (TextView) view.findViewById(R.id.tv_area);
            tv_district = (TextView) view.findViewById(R.id.tv_district);
            tv_landmark = (TextView) view.findViewById(R.id.tv_landmark);
            tv_pincode = (TextView) view.findViewById(R.id.tv_pincode);
            tv_edit = (ImageView) view.findViewById(R.id.tv_edit);
            tv_cont_name = (TextView) view.findViewById(R.id.tv_cont_name);
            tv_cont_no = (TextView) view.findViewById(R.id.tv_cont_no);
            // ch1 is the control the adapter uses to mark the chosen address.
            ch1 = (CheckBox) view.findViewById(R.id.ch1);

        }

    }

    /**
     * Binds AddressModel rows and keeps one checked at a time through the activity's
     * select_last_pos and sel_address_id.
     */
    private class AddressListAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private ArrayList<AddressModel> matchList;
        Context context;

        public AddressListAdapter(Context activity, ArrayList<AddressModel> modelArrayList) {
            this.context = activity;
            // The list is held by reference, so changes to addressList need a notify call before
            // rows update.
            matchList = modelArrayList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_address_radio_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Text fields end in " ," and contact fields in ",", and the pincode has no suffix, so
            // the row reads as one comma-separated address.
            holder.tv_house_detail.setText(matchList.get(holder.getAdapterPosition()).getHousedetails() + " ,");
            holder.tv_area.setText(matchList.get(holder.getAdapterPosition()).getArea() + " ,");
            holder.tv_district.setText(matchList.get(holder.getAdapterPosition()).getDistrict() + " ,");
            holder.tv_landmark.setText(matchList.get(holder.getAdapterPosition()).getLandmark() + " ,");
            holder.tv_pincode.setText(matchList.get(holder.getAdapterPosition()).getPincode());
            holder.tv_cont_no.setText(matchList.get(holder.getAdapterPosition()).getContactnumber() + ",");
            holder.tv_cont_name.setText(matchList.get(holder.getAdapterPosition()).getContactname() + ",");

            // The model's flag is restored here, with the previous binding's listener removed and
            // before this binding's listener is set.
            holder.ch1.setOnCheckedChangeListener(null);
            holder.ch1.setChecked(matchList.get(position).isChecked());

            // Single selection: unchecks the previously selected address
            holder.ch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Example: with select_last_pos 0, checking row 2 clears row 0, stores row
                        // 2's id and sets select_last_pos to 2. Checking row 0 itself clears it
                        // here, but the setChecked below sets it back to true before the requested
                        // rebind runs.
                        matchList.get(select_last_pos).setChecked(false);
                        notifyItemChanged(select_last_pos);
                        sel_address_id = matchList.get(holder.getAdapterPosition()).getAddressid();
                        Log.d("**addressid", sel_address_id);
                        select_last_pos = holder.getAdapterPosition();
                    }
                    // Runs for both checking and unchecking, so the model always mirrors the box.
                    // Unchecking does not touch sel_address_id or select_last_pos.
                    matchList.get(holder.getAdapterPosition()).setChecked(isChecked);
                }
            });


        }


        @Override
        public int getItemCount() {
            // Counts the shared list, so rows appear only after entries are added and the adapter
            // is notified.
            return matchList.size();
        }
    }

}
