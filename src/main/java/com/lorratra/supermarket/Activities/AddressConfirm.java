/*
 * Lets the user pick a saved delivery address and a payment method, then places the order through
 * one of three server calls. onCreate reads either cart extras or image-upload extras and loads
 * the address list; the inner adapter writes the chosen address id into the "address"
 * SharedPreferences under "add", and onClick reads it back from there. Cash-on-delivery cart
 * orders go to confirm_order and image orders go to order_image. Online payment runs payment, then
 * startPayment to open Razorpay Checkout, then onPaymentSuccess, then confirm_order_bypay. The
 * "add" key is cleared on create, restart, back, up and after a successful order, so an earlier
 * visit's choice is not reused.
 */
package com.lorratra.supermarket.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.lorratra.supermarket.Models.AddressModel;
import com.lorratra.supermarket.Models.CartListModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.SpacesItemDecoration;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleMultipartRequest;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click handler for the add-address and confirm buttons and as the Razorpay
 * result listener that receives the outcome of the checkout opened in startPayment.
 */
public class AddressConfirm extends AppCompatActivity implements View.OnClickListener , PaymentResultListener {
    RecyclerView AddressViewList;
    /**
     * Replaced with a new list on every getaddress_list call; the adapter built in
     * setupRecyclerViews holds this same reference.
     */
    ArrayList<AddressModel> addressList = new ArrayList<>();
    ProgressDialog dialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    User user;
    Bitmap image;
    String img;
    Button add_address,confirm;

    /**
     * Adapter index of the last checked row, used to uncheck that row when another one is checked;
     * it is an index into addressList, not an address id.
     */
    int select_last_pos;
    String check_status="";
    /**
     * Address id sent as "address_id" by every order request; onClick reloads it from the "add"
     * preference before dispatching.
     */
    String sel_address_id="";
    AddressListAdapter adpter;
    TextView noaddress;

   RadioButton cod,google_pay;
    RadioGroup rg1;
    RadioButton rb1;
    ImageView imageview;
    /**
     * Image bytes decoded from the stored Base64 upload; stays null when the stored string is
     * empty.
     */
    byte[] byteArray;
    public ArrayList <CartListModel> cartListModels = new ArrayList<>();

     String total;
     /**
      * itemList is the cart string sent as "products"; type_id and store_id are only set in upload
      * mode and go to the image order request.
      */
     String itemList,type_id,store_id;
     /**
      * lat and lon arrive with the "cart" extra; transaction_id is filled by onPaymentSuccess for
      * confirm_order_bypay.
      */
     String lat,lon,transaction_id;
     ImageView call;
     TextView callltxt,contact;
    /**
     * "1" means cash on delivery and "2" means online payment; the radio group listener switches
     * between the two.
     */
    String payment_status;
    /**
     * Stays false unless the caller passes "coupon_status"; it is sent as the text "true" or
     * "false".
     */
    boolean coupon_status;
    /**
     * True when the activity is opened to order from an uploaded image rather than from the cart;
     * it selects the request onClick sends.
     */
    boolean from_upload=false;
    /**
     * Set by startPayment from the payment response and sent back by confirm_order_bypay so the
     * server can match the paid order.
     */
    String order_no;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_confirm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = SharedPrefManager.getInstance(this).getUser();
        rg1 = (RadioGroup) findViewById(R.id.radioGroup);
        cod=(RadioButton) findViewById(R.id.cod);
        noaddress=(TextView) findViewById(R.id.noaddress);
       google_pay=(RadioButton) findViewById(R.id.google_pay);
        // Clears any address chosen on an earlier visit before the list loads, so confirm needs a
        // fresh choice.
        sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("add", "");
        editor.apply();
        add_address = findViewById(R.id.addaddress);
        call = findViewById(R.id.call);
        confirm = findViewById(R.id.confirm);
        contact = findViewById(R.id.contact);
        callltxt = findViewById(R.id.calltxt);
        total = getIntent().getStringExtra("total");
        if (getIntent().hasExtra("coupon_status")) {
            coupon_status=getIntent().getBooleanExtra("coupon_status",false);
        }

        // Cart checkout passes the cart and coordinates together; without the "cart" extra,
        // itemList, lat and lon stay null.
        if (getIntent().hasExtra("cart")) {
            itemList= getIntent().getStringExtra("cart");
            lat= getIntent().getStringExtra("lat");
            lon= getIntent().getStringExtra("lon");
        }
        if (getIntent().hasExtra("from_upload")) {
            from_upload = getIntent().getBooleanExtra("from_upload",false);
            type_id = getIntent().getStringExtra("type_id");
            store_id = getIntent().getStringExtra("store_id");
  // The upload image is read from SharedPrefManager as Base64 text rather than from the intent;
  // decoding happens only for a non-empty string.
  String img = SharedPrefManager.getInstance(this).uploadImage();
            if ( (!img.equalsIgnoreCase("")) )
            {
                byteArray= Base64.decode(img.getBytes(), Base64.DEFAULT);
            }
        }
        // Starts as cash on delivery, so confirm works before the user touches the radio group.
        payment_status="1";
        Log.e("status",payment_status);
     AddressViewList = (RecyclerView) findViewById(R.id.AddressViewList);
         add_address.setOnClickListener(this);
         // Upload orders have no online-payment branch in onClick, so the online option is hidden
         // for them.
         if (from_upload){
             google_pay.setVisibility(View.GONE);
         }

// Maps the checked button's label to payment_status: the text "Cash on delivery" (any case) gives
// "1", and any other label gives "2".
rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup rg, int checkedId) {
        int id = rg1.getCheckedRadioButtonId();
        rb1 = (RadioButton)findViewById(id);
        check_status=rb1.getText().toString();
        if(check_status.equalsIgnoreCase("Cash on delivery"))
        {
            payment_status="1";
            Log.e("status",payment_status);

        }
        else
        {
            payment_status="2";
            Log.e("status",payment_status);

        }
    }
});
        // Registered after the listener above, so setChecked fires it and payment_status becomes
        // "2" without a separate assignment.
        if ("2".equals(getIntent().getStringExtra("payment_status"))) {
            google_pay.setChecked(true);
        }
        getaddress_list();
        confirm.setOnClickListener(this);
        // Dials the shop phone number held in the stored shop details, using ACTION_CALL, which
        // places the call directly rather than opening the dialer.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+SharedPrefManager.getInstance(AddressConfirm.this.getApplicationContext()).getshop_details().getShop_phone()));
                startActivity(intent);
            }
        });

        // Loads Checkout resources early so the later checkout.open in startPayment starts faster.
        Checkout.preload(getApplicationContext());

    }

/**
 * Posts the user id and the shop's location and coordinates, then keeps only entries whose
 * "address_status" is true. Each call shows a progress dialog that both the response and the error
 * listener dismiss.
 */
private void getaddress_list()

{
    dialog=new ProgressDialog(this);
    dialog.setMessage("Please wait...");
    dialog.show();
    // A new list on each call means a reload after onRestart does not append to the old rows.
    addressList = new ArrayList<>();
    StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_ADDERSS_LIST,
            new Response.Listener<String>() {
             @Override
             public void onResponse (String response) {

                 dialog.dismiss();
                 try {
                     JSONObject jsonObject = new JSONObject(response);

                     if (jsonObject.getBoolean("status")) {
                         JSONArray jsonArray = jsonObject.getJSONArray("address_list ");
                         int counter=0;
                         for (int i = 0; i < jsonArray.length(); i++) {
                             JSONObject object = jsonArray.getJSONObject(i);
                             // Entries with a false "address_status" are skipped and do not count
                             // toward counter.
                             if (object.getBoolean("address_status")) {
                                 counter++;
                                 AddressModel spmodel = new AddressModel();
                                  spmodel.setAddressid(object.getString("addressid"));
                                 spmodel.setLandmark(object.getString("landmark"));
                                 spmodel.setPincode(object.getString("pincode"));
                                 spmodel.setLocation(object.getString("location"));
                                 spmodel.setLocation_address(object.getString("address_details"));
                                 spmodel.setLandmark_details(object.getString("landmark_details"));
                                 addressList.add(spmodel);
                             }
                         }
                         // A counter of zero covers both an empty array and an array whose entries
                         // were all filtered out; the message names the shop's location.
                         if (counter==0)
                         {
                             noaddress.setText("No Matching Address found for your location " +
                                     SharedPrefManager.getInstance(AddressConfirm.this).getshop_details().getLocation());
                             noaddress.setVisibility(View.VISIBLE);
                         }
                         else {
                             noaddress.setVisibility(View.GONE);

                         }



                     } else {
                         Toast.makeText(AddressConfirm.this, "No Address Available, Please add an address", Toast.LENGTH_SHORT).show();
                     }
                     // Runs on a false status too, so an empty list replaces any rows shown
                     // before. A JSON parse error skips this and leaves the old rows.
                     setupRecyclerViews();

                 } catch (JSONException e) {
                     e.printStackTrace();
                 }


             }


         }

            , new Response.ErrorListener() {
        @Override
        public void onErrorResponse (VolleyError error) {
            dialog.dismiss();
            Toast.makeText(AddressConfirm.this, "Connection Failed", Toast.LENGTH_SHORT).show();
        }

    }) {
        @Override
        protected Map<String, String> getParams () throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(user.getId()));
            params.put("location", SharedPrefManager.getInstance(AddressConfirm.this).getshop_details().getLocation());
            params.put("latitude", SharedPrefManager.getInstance(AddressConfirm.this).getshop_details().getLatitude());
            params.put("longitude", SharedPrefManager.getInstance(AddressConfirm.this).getshop_details().getLongitude());

            return params;
        }
    };
    // 20000 ms timeout per attempt, with Volley's default retry count and backoff.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
}
    private void setupRecyclerViews () {

        // A grid with a span of 1 lays the addresses out as a single column.
        AddressViewList.setLayoutManager(new GridLayoutManager(this, 1));
        AddressViewList.setNestedScrollingEnabled(false);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        // setupRecyclerViews runs after every reload, and adding the decoration again would stack
        // its spacing.
        if (AddressViewList.getItemDecorationCount() == 0) {
            AddressViewList.addItemDecoration(new SpacesItemDecoration(1, spacingInPixels, false, 0));
        }
        // A fresh adapter per load keeps the view in step with the new addressList instance.
        adpter = new AddressListAdapter(getApplicationContext(), addressList);
        AddressViewList.setAdapter(adpter);
    }

    /** Back from editing an address: the list is loaded again, with none chosen. */
    @Override
    protected void onRestart () {
        super.onRestart();
        sharedPreferences.edit().putString("add", "").apply();
        // The old index belongs to the previous list; 0 points at the first row of the new one.
        select_last_pos = 0;
        getaddress_list();
    }

    @Override
    public void onClick (View v) {
        if (v == add_address) {
            // Upload mode forwards type_id and store_id to the map screen; cart mode forwards the
            // cart and coordinates under page "confirm".
            if (from_upload){
                Log.e("jhjhjhjhj","yysssssssss");
                Intent intent = new Intent(this, AddadressMap.class);
                intent.putExtra("from_upload",true);
                intent.putExtra("type_id",type_id);
                intent.putExtra("store_id",store_id);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, AddadressMap.class);
                intent.putExtra("page", "confirm");
                intent.putExtra("cart", itemList);
                intent.putExtra("get_lat", lat);
                intent.putExtra("get_lon", lon);
                startActivity(intent);
            }
        }

// The id is read from preferences, which the adapter and check_address both write, rather than
// only from the field.
if (v==confirm) {
    sharedPreferences = getSharedPreferences("address", MODE_PRIVATE);
    sel_address_id = sharedPreferences.getString("add", null);
    // A missing key or an empty string both mean no address is chosen, because unchecking a row
    // and every reset write "".
    if (sel_address_id == null || sel_address_id.isEmpty()) {
        Toast.makeText(this, "Please Choose an Address !!", Toast.LENGTH_SHORT).show();
    }
    else {
        if (sel_address_id != null ) {
           // Dispatch: upload with "1" sends the image order, cart with "1" places the order
           // directly, and cart with "2" starts online payment. Upload with "2" matches no branch,
           // which is why the online option is hidden in upload mode.
           if (from_upload && payment_status.equals("1")){
               // The file name is "IMG_", then the local time as yyyyMMdd_HHmmss, then ".jpg".
               String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
               final String imageName = "IMG_" + timeStamp + ".jpg";
order_image(byteArray, imageName );
           }

            else if (payment_status.equals("1") && !from_upload){
                confirm_order();

                }
           else if (payment_status.equals("2") && !from_upload){
      payment();

          }
                }



        }

}


    }



    /**
     * Posts the cart, coordinates, address, payment status and coupon flag to place a
     * cash-on-delivery order. On success it clears the saved address, resets HomeActivity's shared
     * cart count and list, and opens OrderPlaced with the returned order id, email and delivery
     * date.
     */
    private void confirm_order()
    {

        dialog=new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_TAKE_ORDER, new Response.Listener<String>() {

            @Override
            public void onResponse (String response) {

                dialog.dismiss();
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    Log.e("take_order",response);
                    if (jObj.getBoolean("status")) {
                        sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
                        editor = sharedPreferences.edit();
                        editor.putString("add", "");
                        editor.apply();
                        // The cart is held in static HomeActivity fields, so they must be reset
                        // here or the placed items would still show as in the cart.
                        HomeActivity.NotificationCountCart =0;
                        HomeActivity.cartlist=new ArrayList<>();
                        Intent intent1 = new Intent(AddressConfirm.this, OrderPlaced.class);
                        // Starting a new task with the old one cleared means back from OrderPlaced
                        // cannot return to this checkout.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("order", jObj.getString("order_id"));
                        intent1.putExtra("email", jObj.getString("email"));
                        intent1.putExtra("delivery_date", jObj.getString("get_delivery_date"));
                        startActivity(intent1);
                        finish();

                    } else {
                        Toast.makeText(AddressConfirm.this, "Currently Not available !!", Toast.LENGTH_SHORT).show();

                    }
                    // Runs after either branch, so a non-empty server "Message" is shown on
                    // success and on failure alike.
                    if (jObj.has("Message"))
                    {
                        if (!jObj.getString("Message").isEmpty())
                            Toast.makeText(AddressConfirm.this, jObj.getString("Message"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                dialog.dismiss();
                Toast.makeText(AddressConfirm.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams () throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("latitude", lat);
                params.put("longitude", lon);
                params.put("products", itemList);
                params.put("address_id", sel_address_id);
                params.put("payment_status", payment_status);
                params.put("coupon_status",String.valueOf(coupon_status));

                Log.e("cartparms", String.valueOf(params));
                return params;
            }
        };

        // Order placement gets an 80000 ms timeout, longer than the 20000 ms list request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(80000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

/**
 * Shows one row per AddressModel, each with a check box; the check listener makes the boxes act as
 * a single choice and records the chosen id.
 */
private class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    Context context;
    ArrayList<AddressModel> model;

    public AddressListAdapter(Context context, ArrayList<AddressModel> model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public AddressListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_address_radio_item, parent, false);
        AddressListAdapter.ViewHolder viewHolder = new AddressListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AddressListAdapter.ViewHolder viewHolder, final int position) {

        // Text comes from getAdapterPosition, while the checked state below uses the bound
        // position argument; both refer to the same row at bind time.
        viewHolder.tv_district.setText(model.get(viewHolder.getAdapterPosition()).getLandmark_details()+ " ,");
        viewHolder.tv_landmark.setText(model.get(viewHolder.getAdapterPosition()).getLandmark()+ " ,");
        viewHolder.tv_pincode.setText( model.get(viewHolder.getAdapterPosition()).getPincode());
        viewHolder.tv_cont_name.setText(model.get(viewHolder.getAdapterPosition()).getLocation()+ ",");
        viewHolder.tv_house_detail.setText(model.get(viewHolder.getAdapterPosition()).getLocation_address()+ ",");


        // Opens the editor for this row's address; when the user comes back, onRestart reloads the
        // list.
        viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditAddressMap.class);
                intent.putExtra("address_id", model.get(viewHolder.getAdapterPosition()).getAddressid());
                startActivity(intent);
            }
        });
        // The recycled view may still carry the previous row's listener, and setChecked would fire
        // it and store the wrong id; detaching it first avoids that.
        viewHolder.ch1.setOnCheckedChangeListener(null);
        viewHolder.ch1.setChecked(model.get(position).isChecked());
        viewHolder.ch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton compoundButton, boolean checked) {
                if (checked) {

                    // Unchecks the previous row in the model and rebinds it, and the rebind sets
                    // the box without triggering a listener. Example: row 2 is checked and the
                    // user checks row 4; model[2] becomes false, row 2 is redrawn, row 4's id is
                    // saved, select_last_pos becomes 4 and model[4] becomes true.
                    model.get(select_last_pos).setChecked(false);
                    notifyItemChanged(select_last_pos);
                    sel_address_id = model.get(viewHolder.getAdapterPosition()).getAddressid();
                    Log.d("**addressid", sel_address_id);
                    sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString("add", sel_address_id);
                    editor.apply();
                    select_last_pos = viewHolder.getAdapterPosition();
                    model.get(viewHolder.getAdapterPosition()).setChecked(checked);


                } else {
                    // Unchecking empties both the field and the stored id, so confirm asks for an
                    // address again.
                    sel_address_id = "";
                    sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString("add", "");

                    editor.apply();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    /**
     * Caches the row's view lookups so onBindViewHolder does not search the layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_house_detail, tv_area, tv_district, tv_landmark, tv_pincode,tv_cont_no,tv_cont_name;
        RadioButton sel_address;
        ImageView tv_edit;
        CheckBox ch1;

        public ViewHolder(View itemView) {
            super(itemView);
           tv_house_detail = (TextView) itemView.findViewById(R.id.tv_house_detail);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area);
            tv_district = (TextView) itemView.findViewById(R.id.tv_district);
            tv_landmark = (TextView) itemView.findViewById(R.id.tv_landmark);
            tv_pincode = (TextView) itemView.findViewById(R.id.tv_pincode);
            tv_edit = (ImageView) itemView.findViewById(R.id.tv_edit);
            tv_cont_name =  itemView.findViewById(R.id.tv_cont_name);
            tv_cont_no =  itemView.findViewById(R.id.tv_cont_no);
            ch1 =  itemView.findViewById(R.id.ch1);
        }

    }
}
    /**
     * Scales so the longer side equals maxSize and keeps the aspect ratio. A 4000x3000 image with
     * maxSize 1000 has ratio 1.333, giving 1000x750; 3000x4000 gives 750x1000. A square has ratio
     * 1 and takes the else branch, becoming maxSize by maxSize.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the bytes.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }



    /**
     * Sends the image order as a multipart POST: form fields from getParams and one file part from
     * getByteData. On success it clears the saved address, shows a success dialog for 2000 ms,
     * then opens HomeActivity and finishes this task's activities.
     */
    private void order_image (final byte[] imagedata,final String imagename ) {
        dialog=new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.show();


        VolleMultipartRequest multipartRequest = new VolleMultipartRequest(Request.Method.POST, URLs.URL_ORDER_IMAGE,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse (NetworkResponse response) {
                        dialog.dismiss();

                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(new String(response.data));
                            Log.e("resp", String.valueOf(jObj));


                            if (jObj.getBoolean("status")) {
                                sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
                                editor = sharedPreferences.edit();
                                editor.putString("add", "");
                                editor.apply();
                                    final Dialog alert_dialog = new Dialog(AddressConfirm.this);
                                    alert_dialog.setContentView(R.layout.success);
                                TextView text=alert_dialog.findViewById(R.id.title);
                                    alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    // The dialog cannot be cancelled, so it stays up until the
                                    // delayed step removes it and navigates.
                                    alert_dialog.setCanceledOnTouchOutside(false);
                                    alert_dialog.setCancelable(false);
                                    alert_dialog.show();
                                    // Volley delivers responses on the main thread, so this
                                    // Handler posts the delayed step to the main looper.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                             alert_dialog.dismiss();
                                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                            startActivity(intent);
                                          // finishAffinity closes every activity of this task
                                          // below this one too, so back from home does not reopen
                                          // checkout.
                                          finishAffinity();
                                        }
                                    }, 2000L);



                            } else {
                                Toast.makeText(AddressConfirm.this, "Sorry Uploading Failed...!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                dialog.dismiss();
                Log.e("Error", String.valueOf(error.networkResponse));
                Log.e("Error", String.valueOf(error));
                Toast.makeText(AddressConfirm.this, "Connection Error", Toast.LENGTH_SHORT).show();
            }
        }) {



            @Override
            protected Map<String, String> getParams () throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("store_id", store_id);
                params.put("address_id", sel_address_id);
                params.put("type_id", type_id);
                params.put("payment_status", payment_status);
                // Image orders always send coupon_status "false", whatever the intent carried.
                params.put("coupon_status",String.valueOf(false));
                Log.e("order_imageParams",String.valueOf(params));
                return params;
            }

            @Override
            public Map<String, String> getHeaders () throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData () {
                Map<String, DataPart> params = new HashMap<>();
                // The file part is keyed "image_name" and carries imagename as its file name.
                params.put("image_name", new DataPart(imagename, byteArray));
                Log.e("imag", String.valueOf(params));
                return params;
            }
        };


        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);


    }


    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
       Log.e("payResp",razorpayPaymentID);
if (razorpayPaymentID !=null ){
    transaction_id=razorpayPaymentID;
   confirm_order_bypay();
}
    }

    @Override
    public void onPaymentError(int i, String s) {
        Log.e("payError",s);
       Toast.makeText(AddressConfirm.this,s,Toast.LENGTH_SHORT).show();
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                editor.putString("add", "");
                editor.apply();
                finish();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed () {
        sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("add", "");
        editor.apply();
        super.onBackPressed();
    }
    /**
     * Posts with no parameters; when the server returns status true, its "addressid" becomes the
     * stored selection. Errors are ignored.
     */
    public void check_address ()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CHECK_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse (String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("status")) {

                                sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
                                editor = sharedPreferences.edit();
                                editor.putString("add", jsonObject.getString("addressid"));
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }


                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams () throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the Checkout options from the payment response and opens the payment screen; the
     * result returns through onPaymentSuccess or onPaymentError.
     */
    public void startPayment(String response) {
        Checkout checkout = new Checkout();
        checkout.setKeyID("RAZORPAY_KEY_ID");
        checkout.setImage(R.mipmap.ic_launcher);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();
Log.e("log","log");
            JSONObject jObj = new JSONObject(response);
            // Saved here because confirm_order_bypay must send the same order number after
            // payment.
            order_no=jObj.getString("retail_user_order_no");
            options.put("name", jObj.getString("retail_user_name"));
            options.put("description", "Pay Online");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("theme.color", "#3399cc");
            options.put("currency", "INR");
            // Converts rupees to paise. "249.50" gives 24950. Rounding absorbs floating-point
            // error: 19.99 times 100 is just below 1999 as a double, and Math.round brings it to
            // 1999.
            options.put("amount", Math.round(Double.parseDouble(jObj.getString("retail_user_order_amount")) * 100));
            options.put("prefill.email", jObj.getString("retail_user_email"));
            options.put("prefill.contact",jObj.getString("retail_user_mobile"));
            checkout.open(this, options);
        } catch(Exception e) {
            Log.e("error", String.valueOf(e));
            Toast.makeText(this, String.valueOf(e), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Asks the server for the order's payment details; on status true the raw response is passed
     * unchanged to startPayment. No progress dialog is shown for this step.
     */
    public void payment ()

    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_PAYMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse (String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.e("RESP",response);
                            if (jObj.getBoolean("status")) {
                                startPayment(response);

                            } else {
                                Toast.makeText(AddressConfirm.this, "Currently Not available !!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }


                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                Toast.makeText(AddressConfirm.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams () throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", String.valueOf(user.getId()));
                params.put("address_id", sel_address_id);
                params.put("coupon_status",String.valueOf(coupon_status));
                Log.e("params",String.valueOf(params));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Places the order after a successful online payment, sending the transaction id and order
     * number with the address, payment status and coupon flag. Success handling matches
     * confirm_order: it clears the address and cart and opens OrderPlaced in a new task.
     */
    private void confirm_order_bypay()
    {

        dialog=new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_ORDER_By_PAYMENT, new Response.Listener<String>() {

            @Override
            public void onResponse (String response) {

                dialog.dismiss();
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    Log.e("take_order",response);
                    if (jObj.getBoolean("status")) {
                        sharedPreferences = getApplicationContext().getSharedPreferences("address", Context.MODE_PRIVATE);
                        editor = sharedPreferences.edit();
                        editor.putString("add", "");
                        editor.apply();
                        HomeActivity.NotificationCountCart =0;
                        HomeActivity.cartlist=new ArrayList<>();
                        Intent intent1 = new Intent(AddressConfirm.this, OrderPlaced.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("order", jObj.getString("order_id"));
                        intent1.putExtra("email", jObj.getString("email"));
                        intent1.putExtra("delivery_date", jObj.getString("get_delivery_date"));
                        startActivity(intent1);
                        finish();

                    } else {
                        Toast.makeText(AddressConfirm.this, "Currently Not available !!", Toast.LENGTH_SHORT).show();

                    }
                    if (jObj.has("Message"))
                    {
                        if (!jObj.getString("Message").isEmpty())
                            Toast.makeText(AddressConfirm.this, jObj.getString("Message"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                dialog.dismiss();
                Toast.makeText(AddressConfirm.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams () throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("address_id", sel_address_id);
                params.put("transaction_id", transaction_id);
                params.put("order_no",order_no);
                params.put("payment_status", payment_status);
                params.put("coupon_status",String.valueOf(coupon_status));
                Log.e("cartparms", String.valueOf(params));
                return params;
            }
        };

        // The longest timeout here, 90000 ms, because it runs after the payment has already gone
        // through.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
}
