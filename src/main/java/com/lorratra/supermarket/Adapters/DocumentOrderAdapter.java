/*
 * Binds a list of DocumentOrderModel orders into cards that show the order number, type, date, an
 * image and a delivery-status label. A pending order gets a cancel button: after a yes/no dialog,
 * it posts the order id and the logged-in user's id to the cancel endpoint. On a true status it
 * calls the host back, and the host reloads the list. Tapping a card's image opens a full-screen
 * dialog that loads the same image. The user is read once from SharedPrefManager when the adapter
 * is built and is reused by every cancel request.
 */
package com.lorratra.supermarket.Adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lorratra.supermarket.Models.DocumentOrderModel;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentOrderAdapter extends RecyclerView.Adapter<DocumentOrderAdapter.MyViewHolder> {

    /**
     * Implemented by the host and called only after the server reports a successful cancel; the
     * adapter never removes or changes the row itself, so the host must refetch and rebind to show
     * the new status.
     */
    public interface CallBack_Previous{
        public void recalldocumetOrders();
    }
    /**
     * Must not be null when a cancel can succeed, since the success branch calls it without a
     * check.
     */
    private final CallBack_Previous listener;
    private Context context;
    /**
     * Kept as the caller's own list reference; every bind and click indexes into it, so changes
     * the caller makes show up on the next bind.
     */
    private ArrayList<DocumentOrderModel> productList;
    String amount,ds;
    /**
     * Written by getAmount for each item it sums; it holds the last item's quantity times rate.
     */
    double item_total_price;
    /**
     * Replaced by each cancel_order call; that request's success or error callback dismisses it.
     */
    ProgressDialog progressDialog;
    User user;
    public DocumentOrderAdapter(Context context, ArrayList<DocumentOrderModel> productList,CallBack_Previous listener) {
        this.context = context;
        this.productList = productList;
        this.listener = listener;
        // Read only here, so a user change after construction is not seen by later cancel
        // requests.
        user = SharedPrefManager.getInstance(context).getUser();
        // The ids reported are whatever getItemId returns, which is the plain position.
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_order_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Together with getItemViewType returning the position, this keeps each holder tied to one
        // row, so the cancel button made visible for a pending order cannot show up on another
        // row.
        holder.setIsRecyclable(false);
        holder.itemView.setAnimation(AnimationUtils.loadAnimation(context,
                R.anim.slide_from_bottom));
        // During binding the adapter position matches the position argument; the click handlers
        // below read it again at click time instead.
        holder.textViewProductName.setText(productList.get(holder.getAdapterPosition()).getOrder_no());
        holder.type.setText(productList.get(holder.getAdapterPosition()).getType());
        holder.textViewPurchaseDate.setText(productList.get(holder.getAdapterPosition()).getOrder_date());

        // On failure the progress view is left visible, and on success it is hidden. Both return
        // false, so Glide still puts the result or its error handling into the image view.
        Glide.with(context).load(productList.get(holder.getAdapterPosition()).getProduct_image())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progress.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into( holder.imageViewProduct);
        // Yes reads the row's position when it is tapped, so the order id sent is that of the row
        // the dialog was opened from, as the list stands at that moment.
        holder.cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure to cancel this order ?");
                builder.setTitle("Cancel Order");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancel_order(productList.get(holder.getAdapterPosition()).getOrderid(),holder);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                });
            builder.show();
            }
        });
        // Status codes map "0" to Pending, "1" to Approved, "2" to Cancelled, "3" to Assigned and
        // "4" to delivered. Only "0" makes the cancel button visible; any other code leaves it and
        // the label as the layout sets them. A null status throws on equals.
        if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("0")) {
            holder.tv_statuss.setText("Pending");
            holder.cancel_order.setVisibility(View.VISIBLE);

        }else if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("1")) {
            holder.tv_statuss.setText("Approved");

        }else if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("2")) {
            holder.tv_statuss.setText("Cancelled");

        }else if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("3")) {
            holder.tv_statuss.setText("Assigned");

        }else if (productList.get(holder.getAdapterPosition()).getDeliverystatus().equals("4")) {
            holder.tv_statuss.setText("delivered");

    }
        holder.imageViewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Each image tap builds a new dialog with its own views. Its progress view works
                 // like the card's: visible on a failed load, hidden once the image is ready.
                 Dialog alert = new Dialog(context);
                alert.setContentView(R.layout.fullscreen_layout);
                ImageView image=alert.findViewById(R.id.image);
                ImageView progress=alert.findViewById(R.id.progress);
                ImageView close=alert.findViewById(R.id.close);

                Glide.with(context).load(productList.get(holder.getAdapterPosition()).getProduct_image()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);

                        return false;
                    }
                }).into(image);
                // Called after setContentView so the window already has its content; it stretches
                // the dialog to fill the screen.
                alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });

                alert.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the views looked up in the constructor are set. Binding touches no other field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewProductName, type,tv_no_items,tv_statuss,cancel_order,tv_amount,textViewAmount,
                textViewQuantity,textViewDeliveryDate,textViewPurchaseDate,dcharge;
        ImageView imageViewProduct,progress;
        Context context;
        double d_amount=0.0;
        CardView layout;
        User user;
        public MyViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            layout=itemView.findViewById(R.id.product_item);
            imageViewProduct = itemView.findViewById(R.id.imageViewProduct);
            textViewProductName = itemView.findViewById(R.id.textViewProductName);
           textViewPurchaseDate= itemView.findViewById(R.id.textViewPurchaseDate);
            tv_statuss= itemView.findViewById(R.id.tv_statuss);
            cancel_order= itemView.findViewById(R.id.cancel_order);
             type=itemView.findViewById(R.id.type);
            progress=itemView.findViewById(R.id.progress);
        }
    }
    /**
     * Adds quantity times rate over all products; quantity is parsed as an int, and any product
     * that throws is skipped. For example, quantities "2" and "x" with rates 3.5 and 10 give
     * "7.0".
     */
    private String getAmount(ArrayList<ProductObject> subcategory_models)
    {
        double grandTotal = 0.0;
        for (int po = 0; po < subcategory_models.size(); po++) {
            try {
                item_total_price = getTotal(Integer.parseInt(subcategory_models.get(po).getQty()), subcategory_models.get(po).getRate());
                grandTotal = grandTotal + item_total_price;
                Log.d("grandd", grandTotal + "");
            } catch (Exception e) {
            }
        }
        return grandTotal+"";
    }
    public double getTotal(int quantity, double price) {
        return  price * quantity;
    }

    /**
     * Parses each selling price with Double.valueOf and multiplies it by product_count, e.g.
     * "2.50" times 4 gives 10.0. Unlike getAmount, a non-numeric price throws here and stops the
     * sum.
     */
    public double calculateTotal(ArrayList<ProductObject> products) {
        double grandTotal = 0.00;

        for (int index = 0; index < products.size(); index++) {
            grandTotal += Double.valueOf(products.get(index).getSellingprice()) * products.get(index).getProduct_count();
        }

        return grandTotal;
    }
    /**
     * Shows a blocking progress dialog, then queues a POST whose body is built by getParams when
     * Volley sends it.
     */
    private void cancel_order(final String orderid,final MyViewHolder holder) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Cancelling Order...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_IMAGE_CANCEL_ORDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("CANCELORDER",response);

                            // A true status shows a toast and asks the host to reload; false shows
                            // a refusal toast. A malformed body or a missing status key is only
                            // logged, with no toast.
                            if (jsonObject.getBoolean("status")) {
                                Toast.makeText(context, "Your Order Cancelled Successfully", Toast.LENGTH_SHORT).show();
                                listener.recalldocumetOrders();
                            } else {
                                Toast.makeText(context, "Sorry you are unable to cancel this order !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed on both paths, so a network failure never leaves
                        // it on screen.
                        progressDialog.dismiss();
                        Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id",String.valueOf(user.getId()));
                params.put("order_id",orderid);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

}
