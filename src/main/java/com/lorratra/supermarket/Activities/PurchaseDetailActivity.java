/*
 * Shows one past order: a single-column list of its products plus the order number, invoice,
 * quantity and bill total. The products always come from the "products" intent extra. When the
 * caller also sends "total", that amount and the order fields are shown directly. Otherwise the
 * total is rebuilt from each item's quantity times rate, plus a delivery charge chosen from the
 * shop details in SharedPrefManager. The status decides whether the tracking link appears, and
 * tapping it opens OrderStatusTracking with the same order id, number and invoice. A separate POST
 * routine can load the user's order history into datas and rebind the list.
 */
package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Adapters.PurchaseDetailAdapter;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.PurchaseModel;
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

public class PurchaseDetailActivity extends AppCompatActivity {
    TextView orderid,invoiceno,qty,tv_bill_amount;
    TextView orderstatus;
    /**
     * Order fields taken from the intent. They stay null when "total" is absent, and the tracking
     * click listener reads them again at tap time.
     */
    String order_id,ordernum,invoice,total_qty,status;
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Holds the last line total written by getTotal.
     */
    double totalamount;
    /**
     * Running sums for getAmount. grandTotal begins at 0 and is never reset inside that method.
     */
    double grandTotal = 0,item_total_price= 0;
    int del_amount=0;
    User user;
    ProgressDialog progress;
    ArrayList<PurchaseModel> datas=new ArrayList<>();
    ArrayList<ProductObject> productObjects;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_bill_amount=(TextView)findViewById(R.id.tv_bill_amount);
        orderid=(TextView)findViewById(R.id.orderid);
        invoiceno=(TextView)findViewById(R.id.invoiceno);
        qty=(TextView)findViewById(R.id.qty);
        orderstatus=(TextView)findViewById(R.id.orderstatus);
        // This must run before setupRecyclerView and getAmount, because both read this list.
        // getSerializableExtra returns null when the extra is absent.
        productObjects=(ArrayList<ProductObject>)getIntent().getSerializableExtra("products");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewList);
        // Only the request parameters in getPurchasehistory read user.
        user= SharedPrefManager.getInstance(PurchaseDetailActivity.this).getUser();
        setupRecyclerView();

        if(getIntent().hasExtra("total")){
            // The passed total is shown as given, with two decimals, so 412.5 becomes ": ₹
            // 412.50". No delivery charge is added on this path.
            tv_bill_amount.setText(": ₹ "+String.format("%.2f", getIntent().getDoubleExtra("total",0)));
            order_id = getIntent().getStringExtra("order_id");
            ordernum = getIntent().getStringExtra("ordernum");
            invoice = getIntent().getStringExtra("invoice");;
            total_qty = getIntent().getStringExtra("total_qty");
            status = getIntent().getStringExtra("status");
        }
        else {
            // Without a passed total, the bill is rebuilt from the product list. The order fields
            // below keep their null value, which string concatenation prints as "null".
            getAmount();
        }
        orderid.setText(": "+ordernum);
        invoiceno.setText(": "+invoice);
        qty.setText(": "+total_qty);
        // Status "2" hides the tracking link. Any other value, or none (started without "total"),
        // shows it.
        if("2".equals(status))
            orderstatus.setVisibility(View.GONE);
        else
            orderstatus.setVisibility(View.VISIBLE);

        // The listener reads the fields when it is tapped, so it sends whatever onCreate stored,
        // including null when "total" was absent.
        orderstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PurchaseDetailActivity.this,OrderStatusTracking.class);
                intent.putExtra("order_id",order_id);
                intent.putExtra("ordernum",ordernum);
                intent.putExtra("invoice",invoice);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds a single-column grid bound to productObjects, not datas. Each call also adds another
     * SpacesItemDecoration to the same RecyclerView.
     */
    public void setupRecyclerView(){
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setNestedScrollingEnabled(false);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(1, spacingInPixels, false, 0));
        PurchaseDetailAdapter adapter=new PurchaseDetailAdapter(PurchaseDetailActivity.this,productObjects);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sums quantity × rate over every product, then picks the delivery charge by comparing that
     * sum with the shop's thresholds, and writes sum plus charge to the bill view. Example with
     * purchase limit 500, below-limit charge 40, normal charge 20 and free-delivery amount 1000: a
     * sum of 300 shows 340.00, 600 shows 620.00 and 1200 shows 1200.00.
     */
    private void  getAmount() {

        for (int i = 0; i <productObjects.size(); i++) {

            try {
                // Quantity is stored as text. A value that fails Integer.parseInt throws, the
                // empty catch drops that item, and the loop moves on to the next product.
                item_total_price = getTotal(Integer.parseInt( productObjects.get(i).getQty()),productObjects.get(i).getRate());
                grandTotal += item_total_price;
                Log.d("grandd", "" + grandTotal);
            } catch (Exception e) {
            }

            Log.e("grand_total", String.valueOf(grandTotal));
            // The checks run against the running total on every pass, so only the last pass
            // reflects the whole order. Each pass starts del_amount again from 0, which a charge of
            // "0" leaves as it is by skipping its rule.
            del_amount=0;
            // Below the purchase limit the below-limit charge applies, unless it is "0".
            if (grandTotal < Double.parseDouble(SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getPurchase_limit())
                    && !String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getBelow_purchse_amount_delivery_charge()).equals("0")) {
                del_amount=Integer.parseInt(SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getBelow_purchse_amount_delivery_charge());
            }
            // At or above the limit the normal delivery charge applies instead. The two limit
            // conditions exclude each other, so at most one of them sets del_amount.
            if (grandTotal >= Double.parseDouble(SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getPurchase_limit())
                    && !String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getDelivery_charge()).equals("0")) {
                del_amount=Integer.parseInt(SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getDelivery_charge());
            }
            // Reaching the free-delivery amount overrides either charge with 0. A free-delivery
            // amount of "0" turns this rule off, since every non-negative total would otherwise
            // qualify.
            if (grandTotal >= Double.parseDouble(SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getFree_delivery_amount())
                    && !String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getshop_details().getFree_delivery_amount()).equals("0")) {
                del_amount=0;

            }

            // The text is rewritten on each pass, and the value left after the final product is
            // what the user sees.
            tv_bill_amount.setText(": ₹ "+String.format("%.2f", grandTotal+del_amount));
        }
    }


    /**
     * Returns qty times rate as a double and also stores it in totalamount. For example, 3 and
     * 24.5 give 73.5.
     */
    public double getTotal(int qty, double rate) {
        totalamount = qty * rate;
        return totalamount;
    }



    /**
     * POSTs the user id to the orders endpoint and turns each returned order into a PurchaseModel
     * with its products. progress must already exist before this runs, because it is shown at once
     * and dismissed in both callbacks.
     */
    private void getPurchasehistory(){
        progress.show();
        // datas is replaced rather than cleared, so an earlier result is dropped before the new
        // one arrives.
        datas=new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_ORDERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("orders",response);
                    // A false status means there are no orders. The list is still rebound below.
                    if (object.getBoolean("status")) {
                        JSONArray purchases_array = object.getJSONArray("orders");
                        for (int i = 0; i < purchases_array.length(); i++) {
                            JSONObject object1=purchases_array.getJSONObject(i);

                            // Order header fields sit under "orderdetails" and the items under
                            // "orderproducts" of the same element. A missing key throws
                            // JSONException, which ends parsing and skips the rebind.
                            JSONObject orders_obj=object1.getJSONObject("orderdetails");
                            PurchaseModel purchaseModel=new PurchaseModel();
                            purchaseModel.setOrderid(orders_obj.getString("orderid"));
                            purchaseModel.setOrder_no(orders_obj.getString("orderno"));
                            purchaseModel.setOrder_date(orders_obj.getString("order_date"));
                            purchaseModel.setDelivery_date(orders_obj.getString("delivery_date"));
                            purchaseModel.setDeliverystatus(orders_obj.getString("deliverystatus"));
                            purchaseModel.setCoupon_status(orders_obj.getBoolean("coupon_status"));
                            purchaseModel.setTotal(orders_obj.getDouble("total_amount"));
                            purchaseModel.setDelivery_charge(orders_obj.getDouble("delivery_charge"));

                            ArrayList<ProductObject> pdts=new ArrayList<>();
                            JSONArray products_array = object1.getJSONArray("orderproducts");
                            for (int j = 0; j < products_array.length(); j++) {
                                ProductObject productObject=new ProductObject();
                                JSONObject object2=products_array.getJSONObject(j);
                                productObject.setProduct_name(object2.getString("name"));
                                productObject.setRate(object2.getDouble("rate"));
                                productObject.setProduct_image(object2.getString("product_image"));
                                // qty is kept as a string, the form that getAmount parses with
                                // Integer.parseInt.
                                productObject.setQty(object2.getString("qty"));
                                pdts.add(productObject);
                            }
                            purchaseModel.setProducts(pdts);
                            Log.d("pdtss",String.valueOf(pdts));

                            datas.add(purchaseModel);
                        }
                    }
                    else {

                        Toast.makeText(PurchaseDetailActivity.this, "No Recent Purchases", Toast.LENGTH_SHORT).show();
                    }
                    // This runs only when the whole response parsed without error.
                    setupRecyclerView();
                    } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                Toast.makeText(PurchaseDetailActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                return params;
            }
        };
        // Sets a 20000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(PurchaseDetailActivity.this).addToRequestQueue(stringRequest);
    }

}
