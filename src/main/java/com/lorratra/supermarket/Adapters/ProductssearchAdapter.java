/*
 * Binds a list of products to cards that show the name, the Malayalam name, prices, a discount
 * badge, an image and a per-row quantity, narrows that list by a name query, and posts a chosen
 * quantity to the cart service. The filter searches productList and hands its result to
 * publishResults, which swaps displayedList and redraws. Every row handler reads displayedList at
 * the holder's current adapter position, so it acts on the product the user sees. The filtered
 * list holds the same ProductObject instances as the full one, so a quantity changed while
 * filtered is kept when the query is cleared. A basket tap sends the count when the user is logged
 * in, and otherwise opens a login dialog at the bottom of the screen.
 */
package com.lorratra.supermarket.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cc.cloudist.acplibrary.ACProgressBaseDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Activities.ProductDetailsActivity;
import com.lorratra.supermarket.Models.CartListModel;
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

/**
 * Shows products in a list that can be narrowed by name. displayedList is what is displayed;
 * productList keeps the full set the filter searches.
 */
public class ProductssearchAdapter extends RecyclerView.Adapter<ProductssearchAdapter.MyViewHolder> implements Filterable {

    /**
     * The set the filter searches; only the constructor and setList assign it.
     */
    private ArrayList<ProductObject> productList;
    private Context context;
    private ArrayList<CartListModel> cartListModels = new ArrayList<>();
    ProductObject obj = new ProductObject();
    /**
     * The rows the RecyclerView shows; getItemCount, every bind and every click handler read it.
     */
    private ArrayList<ProductObject> displayedList;
    /**
     * Loaded once and replayed on the count text after each plus or minus tap.
     */
    private Animation pop;
    ACProgressBaseDialog dialog;
    /**
     * The stored user. It is read in the constructor and again on each logged-in basket tap, and
     * getParams reads its id when Volley builds the request body.
     */
    User user;
    /**
     * Static, so it is shared by every instance of this adapter. Each bind overwrites it, so it
     * holds the name of the row bound most recently.
     */
    public static String pdt_name = "";

    public ProductssearchAdapter(Context context, ArrayList<ProductObject> products) {
        this.context = context;
        // Both fields start as the same list. A non-empty filter later points displayedList at a new
        // list, while productList keeps the full set.
        this.displayedList = products;
        this.productList = displayedList;

        pop = AnimationUtils.loadAnimation(context, R.anim.pop);
        user = SharedPrefManager.getInstance(context).getUser();

    }

    @NonNull
    @Override
    public ProductssearchAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's own layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        return new ProductssearchAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductssearchAdapter.MyViewHolder holder, final int position) {
        // The cast to int drops any fraction, so a count of 2.0 shows as 2. Like every read in
        // this method, the position comes from the holder rather than from the position argument.
        holder.textViewCount.setText(String.valueOf((int) displayedList.get(holder.getAdapterPosition()).getProduct_count()));
        holder.textViewProductName.setText(displayedList.get(holder.getAdapterPosition()).getProduct_name());
        holder.textViewProductNameMalayalam.setText(displayedList.get(holder.getAdapterPosition()).getProduct_name_malayalam());
        pdt_name = displayedList.get(holder.getAdapterPosition()).getProduct_name();
        holder.textViewPrice.setText(displayedList.get(holder.getAdapterPosition()).getSellingprice());
        holder.textViewOriginalPrice.setText("(" + displayedList.get(holder.getAdapterPosition()).getOriginalprice() + ")");
        // OR keeps the flags the view already has; adding the strike-through again on a recycled
        // row changes nothing.
        holder.textViewOriginalPrice.setPaintFlags(holder.textViewOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.textViewDiscount.setText(displayedList.get(holder.getAdapterPosition()).getDiscount());

        // Only the exact text "0%" hides the badge; any other text, such as "0.0%", leaves it
        // visible.
        if (displayedList.get(holder.getAdapterPosition()).getDiscount().equals("0%")) {

            holder.layoutDiscount.setVisibility(View.GONE);
        } else {
            // This branch is needed because a recycled holder may still have the badge hidden from
            // an earlier product.
            holder.layoutDiscount.setVisibility(View.VISIBLE);

        }

        // The image URL is IMAGE_URL with the product's image name appended, so getProduct_image
        // must be a path relative to that base.
        Picasso.with(context).load(URLs.IMAGE_URL + displayedList.get(holder.getAdapterPosition()).getProduct_image()).into(holder.imageViewProduct);



        //Product Details
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row rebound by a filter change has no position until the list is laid out.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // Opens the details screen with the product id as the "id" extra, started from the
                // row's own context.
                Intent intent = new Intent(holder.context, ProductDetailsActivity.class);
                intent.putExtra("id", displayedList.get(holder.getAdapterPosition()).getProduct_id());
                holder.context.startActivity(intent);

            }


        });

        // Listeners are set again on every bind and replace the ones a recycled holder carried.
        // Each closure captures only the holder, so it looks up its product at tap time.
        holder.textViewsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Changes the count on the shared ProductObject, then copies the new value into
                // the row text that a basket tap later sends.
                displayedList.get(holder.getAdapterPosition()).decrementCount();
                holder.textViewCount.setText(String.valueOf((int) displayedList.get(holder.getAdapterPosition()).getProduct_count()));
                holder.textViewCount.startAnimation(pop);
            }
        });

        holder.textViewadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Mirror of the minus handler; any bound on the count lies in incrementCount.
                displayedList.get(holder.getAdapterPosition()).incrementCount();
                holder.textViewCount.setText(String.valueOf((int) displayedList.get(holder.getAdapterPosition()).getProduct_count()));
                holder.textViewCount.startAnimation(pop);

            }
        });


        //Adding Product Items
        holder.imageViewBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Login is checked at tap time, not bind time, so a user who logs in later can add
                // items without the list being rebuilt.
                if(SharedPrefManager.getInstance(context).isLoggedIn()){
                    user = SharedPrefManager.getInstance(context).getUser();
                    // The count is taken from the row's text rather than from the model; each plus
                    // or minus tap updates both together, so they match.
                    addToCart(displayedList.get(holder.getAdapterPosition()).getProduct_id(), holder.textViewCount.getText().toString());
                }
                else{
                    // Built fresh on each logged-out tap. It sits at the bottom at full width with
                    // a transparent window background, and a touch outside closes it.
                    Dialog LogDialog = new Dialog(context, R.style.Theme_Dialog);
                    LogDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LogDialog.setContentView(R.layout.login_dialog);
                    LogDialog.setCanceledOnTouchOutside(true);
                    LogDialog.getWindow().setGravity(Gravity.BOTTOM);
                    LogDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    LogDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    LogDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog;
                    Button log_dialog = (Button) LogDialog.findViewById(R.id.log_dialog);
                    Button sign_dialog = (Button) LogDialog.findViewById(R.id.sign_dialog);
                    log_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    sign_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    LogDialog.show();
                }
                }
        });



    }

    /**
     * Sends a form POST with user, product and count. A true "status" shows a toast and bumps the
     * home cart badge counter. A body that is not JSON is logged and shows the not-added message.
     */
    private void addToCart(String product_id, String product_count) {
        // Volley delivers both callbacks on the main thread, so the toasts and the static counter
        // update run there.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                URLs.URL_ADD_TO_CART,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getBoolean throws JSONException when "status" is missing or can't be
                            // read as a boolean, and the catch below turns that into the not-added
                            // toast.
                            if (obj.getBoolean("status")) {
                                Toast.makeText(context, "Item Added To Cart", Toast.LENGTH_SHORT).show();
                                // Only this success branch raises the shared static badge count; a
                                // refused or unreadable reply leaves it unchanged.
                                HomeActivity.NotificationCountCart++;

                            } else {
                                Toast.makeText(context, "Item not added to cart", Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Item not added to cart", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and replies with an error status code both arrive here,
                        // with no response body read.
                        Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // user is read again at each basket tap, so a login after this adapter was built
                // is seen here.
                params.put("user_id", String.valueOf(user.getId()));
                params.put("product_id", product_id);
                // The count shown on the tapped row when its basket was tapped.
                params.put("product_count", product_count);
                Log.d("addparams", params.toString());
                return params;
            }
        };

        // The request runs asynchronously on the shared queue. This method returns at once, and
        // the result later arrives in the listeners above.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public int getItemCount() {
        // Follows displayedList, so after a filter it counts only the matches.
        return displayedList.size();
    }


    /**
     * Points both lists at the given one and drops any active query until the filter runs again.
     * The caller's list is used as is, not copied.
     */
    public void setList(ArrayList<ProductObject> list) {
        displayedList = list;
        productList = list;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<ProductObject> filteredList = new ArrayList<>();

                // An empty query shows the full list itself, not a copy. displayedList changes only
                // in publishResults, on the main thread.
                if (charString.isEmpty()) {
                    filteredList = productList;
                } else {
                    // search the full list so that shortening the query widens the results again
                    for (ProductObject row : productList) {
                        // A case-insensitive substring match on the English name only; for example
                        // "ric" matches "Basmati Rice". The Malayalam name is not searched.
                        if (row.getProduct_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering puts an ArrayList of products in values in both of its
                // branches, so this cast holds.
                displayedList = (ArrayList<ProductObject>) results.values;
                // Rebinds every visible row, which also sets all row listeners again against the
                // new list.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the row's child views once per inflated row, so each bind only fills values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        CardView layout;
        ImageView imageViewProduct, imageViewBasket;
        TextView textViewProductName, textViewCount, textViewsub, textViewadd, textViewPrice, textViewDiscount, textViewOriginalPrice, textViewProductNameMalayalam;
        LinearLayout layoutDiscount;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row's own context, which the details click uses to start the activity.
            context = itemView.getContext();
            layout = (CardView) itemView.findViewById(R.id.product_item);
            imageViewProduct = (ImageView) itemView.findViewById(R.id.imageViewProduct);
            imageViewBasket = (ImageView) itemView.findViewById(R.id.imageViewBasket);
            textViewProductName = (TextView) itemView.findViewById(R.id.textViewProductName);
            textViewCount = (TextView) itemView.findViewById(R.id.textViewCount);
            textViewsub = (TextView) itemView.findViewById(R.id.textViewsub);
            textViewadd = (TextView) itemView.findViewById(R.id.textViewadd);
            textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
            textViewDiscount = (TextView) itemView.findViewById(R.id.textViewDiscount);
            textViewOriginalPrice = (TextView) itemView.findViewById(R.id.textViewOriginalPrice);
            layoutDiscount = (LinearLayout) itemView.findViewById(R.id.layoutDiscount);
            textViewProductNameMalayalam = (TextView) itemView.findViewById(R.id.textViewProductNameMalayalam);

        }
    }




}
