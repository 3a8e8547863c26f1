/*
 * Binds a list of purchase orders into cards that show invoice, order number, item count, dates, a
 * status label and the amount to pay. Each card also lets the user cancel a pending order, open
 * its details or open its tracking screen. onBindViewHolder reads the row's values from
 * productList through the holder's adapter position, and the click handlers read them again at
 * click time. A confirmed cancel goes through cancel_order, which posts the order id with the
 * signed-in user's id and then may ask the host, through Callback_Page, to reload the list.
 */
package com.lorratra.supermarket.Adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lorratra.supermarket.Activities.OrderStatusTracking;
import com.lorratra.supermarket.Activities.PurchaseDetailActivity;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.PurchaseModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasesAdapter extends RecyclerView.Adapter<PurchasesAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<PurchaseModel> productList;
    /**
     * Shared by every row: each cancel request creates a new dialog here, and that request's reply
     * dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Loaded once in the constructor and read later by cancel_order to fill the user_id parameter,
     * so a user signed in after construction is not picked up.
     */
    User user;
    String amount,ds;
    /**
     * Written on each pass of getAmount's loop and holds the last product's quantity times rate.
     */
    double item_total_price;
    /**
     * Host callback used by cancel_order to reload the order list.
     */
    private final Callback_Page listener;

    public PurchasesAdapter(Context context, ArrayList<PurchaseModel> productList,Callback_Page listener) {
        this.context = context;
        this.productList = productList;
        this.listener=listener;
        user = SharedPrefManager.getInstance(context).getUser();
        // Row ids come from getItemId, which returns the position, so each id follows the row
        // index rather than the order.
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_order_itemlayout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Keeps this holder out of the recycled pool, so visibility changes made below for one
        // row's status are not carried into another row.
        holder.setIsRecyclable(false);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom);
        holder.itemView.setAnimation(animation);
        holder.invoice_no.setText(productList.get(holder.getAdapterPosition()).getInvoice());
        holder.textViewProductName.setText(productList.get(holder.getAdapterPosition()).getOrder_no());
        holder.textViewAmount.setText("₹" + productList.get(holder.getAdapterPosition()).getRate());
        holder.textViewPurchaseDate.setText(productList.get(holder.getAdapterPosition()).getOrder_date());
        // Sums quantity times rate over the order's products; the result is only logged here, and
        // the card shows the server total instead.
        amount=getAmount(productList.get(holder.getAdapterPosition()).getProducts());
        holder.tv_no_items.setText(productList.get(holder.getAdapterPosition()).getProducts().size() + "");
        Log.e("amount",amount);
        Log.e("Sizeeeeee",String.valueOf(productList.get(holder.getAdapterPosition()).getProducts().size()));

        double delivery_charge=productList.get(holder.getAdapterPosition()).getDelivery_charge();
        // The delivery charge is shown with two decimals, for example 30.0 becomes "30.00"; the
        // coupon branch below may overwrite it.
        holder.dcharge.setText(String.format("%.2f", Float.parseFloat(String.valueOf(delivery_charge))));

        double d_amount=productList.get(holder.getAdapterPosition()).getTotal();

        // With a coupon, the card shows the order total alone and a delivery charge of 0.00.
        // Without one, the charge is added: a total of 250.0 and a charge of 30.0 show "₹ 280.00"
        // and "30.00".
        if (productList.get(holder.getAdapterPosition()).isCoupon_status()){
            holder.tv_amount.setText("₹ " + String.format("%.2f", Float.parseFloat(String.valueOf(d_amount))));
            holder.dcharge.setText(String.format("%.2f", Float.parseFloat(String.valueOf(0.0))));
        }else {
            d_amount += delivery_charge;
            holder.tv_amount.setText("₹ " + String.format("%.2f", Float.parseFloat(String.valueOf(d_amount))));
            holder.dcharge.setText(String.format("%.2f", Float.parseFloat(String.valueOf(delivery_charge))));
        }


        // Turns the delivery timestamp into a date-only string; if it does not parse,
        // formatted_date stays empty and only the stack trace is printed.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String formatted_date = "";
        try {
            Date date = inputFormat.parse(productList.get(holder.getAdapterPosition()).getDelivery_date());
            formatted_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Cleared for every row; only status "4" puts the delivery date back.
        holder.textViewDeliveryDate.setText("");
        holder.cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                //set message for alert dialog
                builder.setMessage("Are you sure to cancel this order ?");
                builder.setTitle("Cancel Order");
                //performing positive action
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Looks up the order id again at the moment "Yes" is tapped, so the
                        // holder's current position decides which order is cancelled.
                        cancel_order(productList.get(holder.getAdapterPosition()).getOrderid(),holder);
                    }
                });
                //performing negative action
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // Status codes map to labels: "0" Pending, the only status that shows the cancel button,
        // then "1" Approved, "2" Cancelled, "3" Assigned and "4" delivered. Any other value leaves
        // the label and button as the layout defines them.
        if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("0")) {
           holder.tv_statuss.setText("Pending");
           holder.cancel_order.setVisibility(View.VISIBLE);
        }else  if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("1")){
            holder.tv_statuss.setText("Approved");
            holder.cancel_order.setVisibility(View.GONE);
        }else  if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("2")){
            holder.tv_statuss.setText("Cancelled");
            holder.cancel_order.setVisibility(View.GONE);
            // Only a cancelled order also hides the tracking button.
            holder.order_status.setVisibility(View.GONE);
        }else  if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("3")){
            holder.tv_statuss.setText("Assigned");
            holder.cancel_order.setVisibility(View.GONE);
        }else  if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("4")){
            holder.tv_statuss.setText("delivered");
            holder.cancel_order.setVisibility(View.GONE);
            // Shows the date-only string built above, or an empty text if the delivery date did
            // not parse.
            holder.textViewDeliveryDate.setText(formatted_date);
        }

        // The image address is URLs.IMAGE_URL followed by the order's product_image value.
        Picasso.with(context)
                .load(URLs.IMAGE_URL + productList.get(holder.getAdapterPosition()).getProduct_image())

                .into(holder.imageViewProduct);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Copied into a final local because the click listener below captures it. It carries the
        // same figure the card shows, with or without the delivery charge.
        double finalD_amount = d_amount;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PurchaseDetailActivity.class);
                // The detail screen receives the order's product list, shown total, total
                // quantity, id, order number, invoice and raw status code.
                intent.putExtra("products", productList.get(holder.getAdapterPosition()).getProducts());
                intent.putExtra("total", finalD_amount);
                intent.putExtra("total_qty", productList.get(holder.getAdapterPosition()).getTotal_qty());
                intent.putExtra("order_id", productList.get(holder.getAdapterPosition()).getOrderid());
                intent.putExtra("ordernum", productList.get(holder.getAdapterPosition()).getOrder_no());
                intent.putExtra("invoice", productList.get(holder.getAdapterPosition()).getInvoice());
                intent.putExtra("status",productList.get(holder.getAdapterPosition()).getDeliverystatus());
                context.startActivity(intent);
            }
        });
        // The tracking screen gets only the order id, invoice and order number.
        holder.order_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderStatusTracking.class);
                intent.putExtra("order_id", productList.get(holder.getAdapterPosition()).getOrderid());
                intent.putExtra("invoice", productList.get(holder.getAdapterPosition()).getInvoice());
                intent.putExtra("ordernum", productList.get(holder.getAdapterPosition()).getOrder_no());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewAmount,tv_amount,dcharge;
        ImageView imageViewProduct;
        TextView textViewProductName;
        TextView textViewQuantity;
        TextView textViewPurchaseDate;
        TextView textViewDeliveryDate;
        CardView layout;
        Context context;
        User user;
        double d_amount = 0;
        TextView tv_no_items;
        TextView tv_statuss, cancel_order, invoice_no, order_status;
        private Callback_Page listener;

        public MyViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            layout = itemView.findViewById(R.id.product_item);
            imageViewProduct = itemView.findViewById(R.id.imageViewProduct);
            textViewProductName = itemView.findViewById(R.id.textViewProductName);
            textViewQuantity = itemView.findViewById(R.id.textViewQuantity);
            textViewAmount = itemView.findViewById(R.id.textViewAmount);
            textViewPurchaseDate = itemView.findViewById(R.id.textViewPurchaseDate);
            textViewDeliveryDate = itemView.findViewById(R.id.textViewDeliveryDate);
            tv_statuss = itemView.findViewById(R.id.tv_statuss);
            tv_no_items = itemView.findViewById(R.id.tv_no_items);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            dcharge=itemView.findViewById(R.id.dcharge);
            cancel_order = itemView.findViewById(R.id.cancel_order);
            invoice_no = itemView.findViewById(R.id.invoice_no);
            order_status = itemView.findViewById(R.id.order_status);
        }
    }

    /**
     * Adds quantity times rate for each product and returns the sum as text. A product whose
     * quantity is not an integer is skipped, since its exception is caught and ignored. For
     * example, quantities "2" and "3" at rates 50.0 and 10.0 give "110.0", and an empty list gives
     * "0.0".
     */
    private String getAmount(ArrayList<ProductObject> products) {
        double grand_total = 0;
        for (int i = 0; i < products.size(); i++) {
            try {
                item_total_price = getTotal(Integer.parseInt(products.get(i).getQty()), products.get(i).getRate());
                grand_total = grand_total + item_total_price;

                Log.d("grandd", String.valueOf(grand_total));
            } catch (Exception e) {

            }
        }
        return "" + grand_total;
    }

    /**
     * Multiplies the int quantity by the double rate, for example 3 and 40.5 give 121.5.
     */
    public double getTotal(int qty, double rate) {
        return (qty * rate);
    }

    /**
     * Sums product_count times the parsed selling price, for example a count of 2 at "12.5" plus 1
     * at "5" gives 30.0. A price that is not a number throws NumberFormatException out of this
     * method.
     */
    public double calculateTotal(ArrayList<ProductObject> list) {
        double total = 0.0d;
        for (int i = 0; i < list.size(); i++) {
            total += (list.get(i).getProduct_count() * Double.parseDouble(list.get(i).getSellingprice()));
        }
        return total;

    }
    /**
     * The host reloads the order list through call_getall after a successful cancel, or after a
     * cancel reply that cannot be read.
     */
    public interface Callback_Page {
        void call_getall();
    }

    /**
     * Shows a progress dialog and queues a POST to URLs.URL_CANCEL_ORDER. Both the reply handler
     * and the error handler dismiss the dialog first. A network failure only shows "Connection
     * Failed" and does not reload the list.
     */
    private void cancel_order(String orderid, MyViewHolder holder) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Cancelling Order...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CANCEL_ORDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            Log.d("CANCELORDER",response);
                            // The list is reloaded when the server reports status true, or when the
                            // reply is not JSON or has no status, so the list shows the outcome.
                            if (obj.getBoolean("status")) {
                                Toast.makeText(context, "Your Order Cancelled Successfully", Toast.LENGTH_SHORT).show();
                                listener.call_getall();
                            } else {
                                Toast.makeText(context, "Sorry you are unable to cancel this order !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.call_getall();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The form body carries the signed-in user's id and the order id to cancel.
                params.put("user_id", String.valueOf(user.getId()));
                params.put("order_id", orderid);

                return params;
            }
        };
        // Passes an initial timeout of 0 ms to Volley, together with the library's default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        //adding the request to volley
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    @Override
    public long getItemId(int position) {
        // Each row's id is simply its position index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports its own view type, so RecyclerView never hands a holder created
        // for one row to a row at another position; onCreateViewHolder ignores the type and
        // inflates the same layout each time.
        return position;
    }
}
