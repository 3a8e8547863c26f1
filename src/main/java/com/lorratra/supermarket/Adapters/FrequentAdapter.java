/*
 * Shows FrequentModel products as cards half the screen wide, with selling price, struck-through
 * original price, offer price, name and image. Tapping a card opens ProductDetailsActivity for
 * that product. A product not yet in the cart shows an add button that posts a count of 1 to the
 * add-to-cart endpoint. On success the item stores the returned cart id, the home cart badge is
 * updated, and the card switches to minus/count/plus controls. Those controls change the shown
 * count at once and post it to the update endpoint; the item keeps the new count only if the
 * server accepts it. The context must be a HomeActivity, because a successful add casts it to one.
 */
package com.lorratra.supermarket.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Activities.ProductDetailsActivity;
import com.lorratra.supermarket.Models.FrequentModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequentAdapter extends  RecyclerView.Adapter<FrequentAdapter.ViewHolder> {
   /**
    * Replaced in the constructor by the caller's list, which is kept by reference. Callbacks
    * compare a holder's position with indexOf on it to tell whether the card still shows the same
    * item.
    */
   List<FrequentModel>arraylist=new ArrayList<>();
   Context context;
   /**
    * Shared by all cards; it holds only the count from the latest plus or minus tap and is read
    * right after being set.
    */
   int product_count=1;
   User user;
   ProgressDialog progressDialog;

    /**
     * Adapter-wide and overwritten by every successful add on any card. The update request posts
     * the item's own cart id, not this field.
     */
    String cart_id;
    public FrequentAdapter(Context context, List<FrequentModel> arraylist) {
        this.context = context;
        this.arraylist = arraylist;
        user=SharedPrefManager.getInstance(context).getUser();
    }

    @Override
    public FrequentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_offer_item, parent, false);
        // The parent is passed to inflate, so layout params exist here. The card width is half the
        // display width, e.g. 540 px on a 1080 px wide display, so two cards fit across.
        itemView.getLayoutParams().width = getScreenWidth() / 2;

        ViewHolder viewHolder = new FrequentAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Offer and vendor sections of the shared card layout are hidden in this list.
        viewHolder.offer_layout.setVisibility(View.GONE);
        viewHolder.vendor_name.setVisibility(View.GONE);
        final FrequentModel items = arraylist.get(position);
        // Prices arrive as strings and are shown with two decimals in the default locale, e.g.
        // "12.5" becomes "12.50". A null or non-numeric price throws during binding.
        viewHolder.amount.setText(String.format("%.2f", Float.parseFloat(items.getSellingprice())));
        viewHolder.samount.setText(String.format("%.2f", Float.parseFloat(items.getOriginalprice())));
        // OR-ing the flag keeps existing paint flags, and binding the same view again does not
        // change it further.
        viewHolder.srs.setPaintFlags(viewHolder.srs.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.samount.setPaintFlags(viewHolder.samount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        viewHolder.off_price.setText(String.valueOf(items.getOfferPrice()));

        viewHolder.product_name.setText(items.getProduct_name());
        // A recycled card shows this product's own cart state: its quantity controls and count once
        // it is in the cart, else the add button.
        viewHolder.add.setVisibility(items.getCart_id() == null ? View.VISIBLE : View.GONE);
        viewHolder.cart_qty.setVisibility(items.getCart_id() == null ? View.GONE : View.VISIBLE);
        // The shown count comes from the item, so a recycled card starts from this product's
        // stored count rather than the previous product's.
        viewHolder.textViewCount.setText(String.valueOf(items.getProduct_count()));
        // The stored image name is appended to IMAGE_URL. Both callbacks return false, so Glide
        // handles success and failure as usual.
        Glide.with(context).load(URLs.IMAGE_URL + items.getProduct_image())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(viewHolder.product_image);
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                // The details screen is always opened with a quantity of "1", whatever the cart
                // holds.
                intent.putExtra("qty","1");
                intent.putExtra("id",items.getProduct_id());
                context.startActivity(intent);
            }
        });
        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(items.getProduct_id(),items,1,viewHolder);
                // Runs on the main thread before any response can arrive. The button stays
                // disabled until addToCart's success or error callback enables it again, so a
                // second tap cannot post another add while one is pending.
                viewHolder.add.setEnabled(false);
            }
        });
        viewHolder.textViewsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus acts only while the displayed count is above 1, so this path never posts a
                // count below 1. The new value is whatever items.sub returns for the displayed
                // count.
                if (Integer.parseInt(viewHolder.textViewCount.getText().toString())>1){
                    product_count = items.sub(Integer.parseInt(viewHolder.textViewCount.getText().toString()));
                    viewHolder.textViewCount.setText(String.valueOf(product_count));
                    updateProductCount(cart_id, Integer.parseInt(viewHolder.textViewCount.getText().toString()),viewHolder,items);
                    viewHolder.textViewadd.setEnabled(false);

                }

            }
        });
        viewHolder.textViewadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus acts only while the displayed count is below the item's stock. For example,
                // with a stock of 5 and a count of 5 it shows the toast and sends nothing.
                if (Integer.parseInt(viewHolder.textViewCount.getText().toString())<items.getStock()){
                    product_count = items.add(Integer.parseInt(viewHolder.textViewCount.getText().toString()));
                    viewHolder.textViewCount.setText(String.valueOf(product_count));
                    updateProductCount(cart_id, Integer.parseInt(viewHolder.textViewCount.getText().toString()),viewHolder,items);
                    // Plus stays disabled until the update's response or error; minus is left
                    // enabled.
                    viewHolder.textViewadd.setEnabled(false);
                }else {
                    Toast.makeText(context, "Sorry Quantity Out of Stock", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }
    public int getScreenWidth() {
        // Measures the default display in pixels; only the width is used.
        WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Static, so it holds no adapter reference. Views are looked up once per inflated card and
     * reused across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView off_price,amount,product_name;
        TextView textViewsub,textViewCount,textViewadd;
        TextView rs, samount, srs,add;
        ImageView product_image;
        LinearLayout layout;
        LinearLayout cart_qty,offer_layout;
        TextView vendor_name;

        public ViewHolder(View itemView) {
            super(itemView);
            srs = (TextView) itemView.findViewById(R.id.srs);
            samount = (TextView) itemView.findViewById(R.id.samount);
            amount = (TextView) itemView.findViewById(R.id.amount);
            product_name = (TextView) itemView.findViewById(R.id.product_name);
            product_image = (ImageView) itemView.findViewById(R.id.product_image);
            off_price = (TextView) itemView.findViewById(R.id.off_price);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            cart_qty = (LinearLayout) itemView.findViewById(R.id.cart_qty);
            add = (TextView) itemView.findViewById(R.id.add);
            textViewsub = (TextView) itemView.findViewById(R.id.textViewsub);
            textViewCount = (TextView) itemView.findViewById(R.id.textViewCount);
            textViewadd = (TextView) itemView.findViewById(R.id.textViewadd);
            offer_layout = (LinearLayout) itemView.findViewById(R.id.offer_layout);
            vendor_name = (TextView) itemView.findViewById(R.id.vendor_name);
        }
    }

    /**
     * Posts user_id, product_id and product_count; the callbacks enable the add button again on
     * both paths before anything else.
     */
    private void addToCart(final String product_id, final FrequentModel items, final int count, final ViewHolder holder) {
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Please wait..");
        this.progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, URLs.URL_ADD_TO_CART, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                holder.add.setEnabled(true);
                Log.d("Resp", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        Toast.makeText(context, "Item Added To Cart", Toast.LENGTH_SHORT).show();
                        // The add button gives way to the quantity controls, unless the card has
                        // since been rebound to another product.
                        if (holder.getAdapterPosition() == arraylist.indexOf(items)) {
                            holder.add.setVisibility(View.GONE);
                            holder.cart_qty.setVisibility(View.VISIBLE);
                        }
                        // Sets the static cart count HomeActivity reads, then invalidates its
                        // options menu so the badge is redrawn. A context that is not a
                        // HomeActivity throws ClassCastException here.
                        HomeActivity.NotificationCountCart = object.getInt("cart_count");
                        ((HomeActivity) context).invalidateOptionsMenu();
                        // The item's cart id set just after is what later update requests post and
                        // what binding uses to choose between add button and quantity controls.
                        cart_id = items.cartid(object.getString("cart_id"));
                        items.setCart_id(object.getString("cart_id"));
                        // Returning skips the failure toast below. A missing status key throws and
                        // is only logged, so no toast is shown then.
                        return;

                    }
                    Toast.makeText(context, "Item not added to cart", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the card and item unchanged, so the add button stays
                // shown.
                progressDialog.dismiss();
                holder.add.setEnabled(true);
                Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("product_id", product_id);
                params.put("product_count", String.valueOf(count));
                Log.d("addparams", params.toString());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this.context).addToRequestQueue(sr);
    }


    /**
     * The cart id posted is taken from the item, which addToCart sets on success; the item keeps the
     * count once the server takes it. The request re-enables only the plus button.
     */
    private void updateProductCount(final String cartId, final int countnew, final ViewHolder holder, final FrequentModel items) {
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Updating Quatity..");
        this.progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, URLs.URL_UPDATE_CART_ITEM, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The plus button is enabled again before parsing, so it comes back even when the
                // body is malformed.
                progressDialog.dismiss();
                holder.textViewadd.setEnabled(true);
                try {
                    JSONObject object = new JSONObject(response);
                    // Reading status as a string first means a missing key throws here. The catch
                    // only logs it, and the count reset after the catch still runs.
                    Log.d("updatemsg", object.getString("status"));
                    if (object.getBoolean("status")) {
                        // Only an accepted update changes the item's count; otherwise the item
                        // keeps its old count, e.g. 3 stays 3 after a refused change to 4.
                        items.setProduct_count(countnew);
                        Toast.makeText(context, "Quatity Updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Sorry Not Updated", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The card shows the count the cart holds, the old one if the update was refused (or
                // failed, below), unless the card now shows another product.
                if (holder.getAdapterPosition() == arraylist.indexOf(items)) {
                    holder.textViewCount.setText(String.valueOf(items.getProduct_count()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                holder.textViewadd.setEnabled(true);
                if (holder.getAdapterPosition() == arraylist.indexOf(items)) {
                    holder.textViewCount.setText(String.valueOf(items.getProduct_count()));
                }
                Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                // Read from the item when Volley sends the request, so it is the cart id saved by
                // that item's own successful add.
                params.put("cart_id", items.getCart_id());
                // The count posted is the value shown when the tap happened, which the success
                // branch then stores on the item.
                params.put("count", String.valueOf(countnew));
                Log.d("upparams", params.toString());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this.context).addToRequestQueue(sr);
    }

}
