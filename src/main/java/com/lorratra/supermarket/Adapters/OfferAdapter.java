/*
 * Shows a list of discounted offers and lets the user put each one in a server-side cart and
 * change its quantity there. onCreateViewHolder inflates one of two row layouts, chosen by the
 * page string given to the constructor. onBindViewHolder fills in prices, name, vendor and image,
 * and wires the row's buttons. The add button calls addToCart, which posts the logged-in user's id
 * and the product id; a successful reply stores the returned cart id on the OfferModel and updates
 * HomeActivity's cart count. The minus and plus buttons then call updateProductCount, which writes
 * the new count back to the model only when the server accepts it.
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

import androidx.annotation.NonNull;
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
import com.lorratra.supermarket.Activities.ShopOffers;
import com.lorratra.supermarket.Models.OfferModel;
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

/**
 * Binds discounted offers in one of two layouts, picked by the page given to the constructor.
 * Its buttons add an item to the cart, then change its quantity on the server.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's own list reference, and the network
     * callbacks use indexOf on it to check whether a row still shows the offer it was bound to.
     */
    List<OfferModel> arraylist = new ArrayList<>();
    Context context;
    private static final int LAYOUT_ONE = 0;
    private static final int LAYOUT_TWO = 1;
    /**
     * The page name. "home" selects the half-width layout, and "bestdeal" decides which host
     * activity's menu is refreshed after an add.
     */
    String check_string;
    /**
     * Read once at construction; its id goes into the body of both request types.
     */
    User user;
    ProgressDialog progressDialog;
    /**
     * Set from the cart id in the most recent successful add response, whichever row it came from.
     */
    String cart_id;
    /**
     * Holds the count last produced by a plus or minus click; it starts at 1.
     */
    int product_count = 1;

    public OfferAdapter(Context context, List<OfferModel> offers, String page) {
        this.context = context;
        this.arraylist = offers;
        this.check_string = page;
        user = SharedPrefManager.getInstance(context).getUser();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (viewType == LAYOUT_ONE) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_offer_item, parent, false);
            // The home layout is forced to half the display width, so a 1080 px wide display gives
            // 540 px wide rows.
            view.getLayoutParams().width = getScreenWidth() / 2;
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item_layout, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final OfferModel offers = arraylist.get(position);
        holder.vendor_name.setText(offers.getVendor());
        // Prices arrive as strings and are shown with two decimals, so "45" becomes "45.00"; text
        // that is not a number throws NumberFormatException during binding.
        holder.amount.setText(String.format("%.2f", Float.parseFloat(offers.getSellingprice())));
        holder.samount.setText(String.format("%.2f", Float.parseFloat(offers.getOriginalprice())));
        // Strikes through the original price and the label beside it. ORing keeps the paint flags
        // the views already had.
        holder.srs.setPaintFlags(holder.srs.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.samount.setPaintFlags(holder.samount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.off_price.setText(String.format("%.2f", Double.parseDouble(offers.getOffer())));

        holder.product_name.setText(offers.getProduct_name());
        // A recycled row shows this offer's own cart state: its quantity controls and count once it
        // is in the cart, else the add button.
        holder.add.setVisibility(offers.getCart_id() == null ? View.VISIBLE : View.GONE);
        holder.cart_qty.setVisibility(offers.getCart_id() == null ? View.GONE : View.VISIBLE);
        // This text is the value the minus and plus handlers parse back, so it must always hold a
        // plain integer.
        holder.textViewCount.setText(String.valueOf(offers.getProduct_count()));
        // The image URL is the IMAGE_URL base with the product's image path appended. Both
        // listener methods return false, so Glide still handles the failure or sets the loaded
        // image itself.
        Glide.with(context).load(URLs.IMAGE_URL + offers.getProduct_image())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.product_image);
        // Tapping the row opens the product details screen with the product id and a fixed
        // quantity of "1".
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.putExtra("qty", "1");
                intent.putExtra("id", offers.getProduct_id());
                context.startActivity(intent);
            }
        });
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(offers.getProduct_id(), offers, 1, holder);
                // The add button stays disabled until either addToCart callback enables it again,
                // so a second tap cannot send a duplicate request while one is pending.
                holder.add.setEnabled(false);
            }
        });

        holder.textViewsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The minus button does nothing at a count of 1, so it never sends a count below
                // 1. At "3" it shows and sends whatever offers.sub(3) returns.
                if (Integer.parseInt(holder.textViewCount.getText().toString()) > 1) {
                    product_count = offers.sub(Integer.parseInt(holder.textViewCount.getText().toString()));

                    holder.textViewCount.setText(String.valueOf(product_count));

                    // The count sent is parsed again from the text set just above. Plus is
                    // disabled until the update's callback runs.
                    updateProductCount(cart_id, Integer.parseInt(holder.textViewCount.getText().toString()), holder, offers);
                    holder.textViewadd.setEnabled(false);
                }
            }
        });
        holder.textViewadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus works only while the shown count is below stock. With a stock of 5 and "5"
                // shown, only the toast appears and no request is sent.
                if (Integer.parseInt(holder.textViewCount.getText().toString()) < offers.getStock()) {
                    product_count = offers.add(Integer.parseInt(holder.textViewCount.getText().toString()));

                    holder.textViewCount.setText(String.valueOf(product_count));

                    updateProductCount(cart_id, Integer.parseInt(holder.textViewCount.getText().toString()), holder, offers);
                    holder.textViewadd.setEnabled(false);
                } else {
                    Toast.makeText(context, "Sorry Quantity Out of Stock", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    /**
     * Looks up every view once per row. findViewById returns null for an id the inflated layout
     * lacks, so both layouts need every id that onBindViewHolder uses.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView srs, samount, amount, product_name;
        ImageView product_image;
        TextView off_price, rs, add, vendor_name;
        LinearLayout layout, cart_qty;
        TextView textViewsub, textViewCount, textViewadd;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            srs = itemView.findViewById(R.id.srs);
            samount = itemView.findViewById(R.id.samount);
            amount = itemView.findViewById(R.id.amount);
            product_name = itemView.findViewById(R.id.product_name);
            product_image = itemView.findViewById(R.id.product_image);
            off_price = itemView.findViewById(R.id.off_price);
            layout = itemView.findViewById(R.id.layout);
            cart_qty = itemView.findViewById(R.id.cart_qty);
            add = itemView.findViewById(R.id.add);
            textViewsub = itemView.findViewById(R.id.textViewsub);
            textViewCount = itemView.findViewById(R.id.textViewCount);
            textViewadd = itemView.findViewById(R.id.textViewadd);
            vendor_name = itemView.findViewById(R.id.vendor_name);

        }
    }

    /**
     * Returns the full width of the default display in pixels, as reported by Display.getSize.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        return width;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same view type. "home" selects the half-width layout, and any
        // other value selects the full layout. A null page throws here.
        if (check_string.equals("home")) {
            return LAYOUT_ONE;
        } else {
            return LAYOUT_TWO;
        }
    }

    /**
     * The caller always passes a quantity of 1. The dialog and the add button's enabled state are
     * both reset in each callback.
     */
    private void addToCart(String id, OfferModel items, int quantity, final ViewHolder holder) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_ADD_TO_CART,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        holder.add.setEnabled(true);
                        try {
                            Log.d("Resp", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a boolean "status" throws a JSONException that is
                            // only printed, so the user sees no toast, although the add button has
                            // already been enabled again.
                            if (jsonObject.getBoolean("status")) {
                                // On success the add button is swapped for the quantity controls,
                                // unless the row has since been rebound to another offer.
                                if (holder.getAdapterPosition() == arraylist.indexOf(items)) {
                                    holder.add.setVisibility(View.GONE);
                                    holder.cart_qty.setVisibility(View.VISIBLE);
                                }

                                Toast.makeText(context, "Item Added To Cart", Toast.LENGTH_SHORT).show();
                                // The static count comes from the server's "cart_count". The
                                // host's options menu is then invalidated so that it is rebuilt.
                                HomeActivity.NotificationCountCart = jsonObject.getInt("cart_count");
                                // The context must be a ShopOffers when the page is "bestdeal"
                                // and a HomeActivity otherwise. Any other host throws
                                // ClassCastException.
                                if (check_string.equals("bestdeal")) {
                                    ((ShopOffers) context).invalidateOptionsMenu();
                                } else {
                                    ((HomeActivity) context).invalidateOptionsMenu();
                                }
                                // The returned cart id goes both into the adapter field, through
                                // items.cartid, and onto the offer, which later update requests
                                // read.
                                cart_id = items.cartid(jsonObject.getString("cart_id"));
                                items.setCart_id(jsonObject.getString("cart_id"));

                            } else {
                                Toast.makeText(context, "Item not added to cart", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for network failures and for error HTTP statuses. It
                        // enables the add button again, and the row keeps its add button.
                        progressDialog.dismiss();
                        holder.add.setEnabled(true);
                        Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();

                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these values as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("product_id", id);
                params.put("product_count", String.valueOf(quantity));
                Log.d("addparams", params.toString());


                return params;
            }
        };
        // Sets an initial timeout of 0 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue, which delivers both callbacks on the main thread.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);


    }

    /**
     * Sends the new count for the cart id stored on items, which keeps it once the server takes it.
     * Both callbacks re-enable only the plus button.
     */
    private void updateProductCount(String cartId, int countnew, final ViewHolder holder, final OfferModel items) {
        // Replaces the dialog held in the field; the callbacks dismiss whatever dialog the field
        // holds when they run.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Updating Quatity..");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_UPDATE_CART_ITEM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        holder.textViewadd.setEnabled(true);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString turns a boolean status into "true" or "false". If "status"
                            // is missing, this throws before the check, the exception is printed,
                            // and the row is reset to the stored count below.
                            Log.d("updatemsg", jsonObject.getString("status"));

                            if (jsonObject.getBoolean("status")) {
                                // The model keeps the previous count unless the server reports
                                // success, so the reset below can undo the optimistic change to
                                // the text.
                                items.setProduct_count(countnew);
                                Toast.makeText(context, "Quatity Updated", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(context, "Sorry Not Updated", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The row shows the count the cart holds, the old one if the update was
                        // refused (or failed, below), unless the row now shows another offer.
                        if (holder.getAdapterPosition() == arraylist.indexOf(items)) {
                            holder.textViewCount.setText(String.valueOf(items.getProduct_count()));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        holder.textViewadd.setEnabled(true);
                        // After a failed request the row goes back to the stored count. If the
                        // text showed 4 and the model still holds 3, the row shows 3 again.
                        if (holder.getAdapterPosition() == arraylist.indexOf(items)) {
                            holder.textViewCount.setText(String.valueOf(items.getProduct_count()));
                        }
                        Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();

                    }

                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                // The cart id in the body comes from the offer itself, which addToCart set when
                // this item was added.
                params.put("cart_id", items.getCart_id());
                params.put("count", String.valueOf(countnew));
                Log.d("upparams", params.toString());


                return params;
            }
        };
        // Uses the same timeout and retry settings as the add request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }
}
