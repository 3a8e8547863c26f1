/*
 * Binds the cart's items into a list, one row per product, showing name, unit price, count,
 * vendor, line price and a Glide-loaded image whose progress view is hidden once loading ends
 * either way. The plus and minus buttons change the model's product_count in place, redraw the
 * count with a pop animation and the line total, and then pass the new count to the listener. A
 * tap on the row card or on the cancel icon only forwards the item to the listener. The row goes
 * away only when the caller then calls removeCartitem. calculateTotals sums unit price times count
 * over whatever list it is given.
 */
package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorratra.supermarket.Models.CartListModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

    public ArrayList<CartListModel> cartListModels = new ArrayList<>();
    private final OnItemClickListener listener;
    /**
     * The constructor stores the caller's list itself, not a copy, so count changes made by the
     * buttons are also seen by whoever holds that list.
     */
    private ArrayList<CartListModel> cartlist = new ArrayList<>();
    private Context context;
    private Animation pop;
    public static String mod = "";
    /**
     * Shared by all rows: it holds the last line total computed by a plus or minus tap, and bind
     * only logs it.
     */
    double total = 0;
    /**
     * Scratch count shared by every row's click handlers; it is set from the tapped row's model
     * before each use.
     */
    int countnew;
    User user;

    /**
     * onAddItem and onsubItem receive the new count after the model has already been updated.
     */
    public interface OnItemClickListener {
        void onItemClick(CartListModel cartListModel, int position);

        void onItemRemoved(CartListModel cartListModel, int position);

        void onAddItem(CartListModel cartListModel, int position, int count);

        void onsubItem(CartListModel cartListModel, int position, int count);
    }

    /**
     * The pop animation is loaded once here and reused by every row's count view.
     */
    public CartAdapter(Context context, ArrayList<CartListModel> arrayList, OnItemClickListener listener) {
        this.context = context;
        this.cartlist = arrayList;
        this.listener = listener;
        user = SharedPrefManager.getInstance(context).getUser();
        pop = AnimationUtils.loadAnimation(context, R.anim.pop);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartlist_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.textViewProductName.setText(cartlist.get(position).getProduct_name());
        // The unit price string is parsed as a float and shown with two decimals, for example
        // "45.5" becomes "Rs 45.50"; a non-numeric price throws NumberFormatException during bind.
        holder.textViewPrice.setText("Rs " + String.format("%.2f", (Float.parseFloat(cartlist.get(position).getProduct_unit_price()))));
        holder.textViewCount.setText(cartlist.get(position).getProduct_count());
        holder.vendor.setText(cartlist.get(position).getVendor());

        Log.d("www", total + "");

        // At first the line price is the model's product price string as given; a plus or minus
        // tap replaces it with the computed total.
        holder.textViewmodPrice.setText(cartlist.get(holder.getAdapterPosition()).getProduct_price());

        // The image URL is IMAGE_URL followed by the item's image name. Both callbacks return
        // false, so Glide still handles the image or failure itself after the progress view is
        // hidden.
        Glide.with(context).load(URLs.IMAGE_URL+cartlist.get(holder.getAdapterPosition()).getProduct_image()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
             holder.pro.setVisibility(View.GONE);
             return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.pro.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.imageViewProduct);

        holder.layout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // A row that is being removed or rebound has no position yet; its taps are ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                listener.onItemClick(cartlist.get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        });

        holder.textViewadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // The count is stored as a string, so it is parsed on every tap; a non-integer
                // value throws here.
                countnew =  Integer.parseInt(cartlist.get(holder.getAdapterPosition()).getProduct_count());
                countnew++;
                // The count may rise to the stock value but not above it. For example, with stock
                // 5 and count 5, the new count 6 is greater than 5, so only the toast shows and
                // nothing changes.
                if (!(countnew > cartlist.get(holder.getAdapterPosition()).getStock())) {
                    cartlist.get(holder.getAdapterPosition()).product_count = String.valueOf(countnew);
                    Log.d("bbss", String.valueOf(countnew));
                    holder.textViewCount.setText(cartlist.get(holder.getAdapterPosition()).getProduct_count() + "");



                 holder.textViewCount.startAnimation(pop);

                 // Unit price times the new count, for example 45.5 × 3 = 136.5. It is shown
                 // through double's string form, without the "Rs " prefix or two-decimal
                 // formatting. The row is read through the position given at bind time.
                 total = (Double.valueOf(cartlist.get(position).getProduct_unit_price())) * (Double.parseDouble(cartlist.get(position).getProduct_count()));
                 Log.d("oo", total + "");
                 holder.textViewmodPrice.setText(total +  "");
                 listener.onAddItem(cartlist.get(holder.getAdapterPosition()), holder.getAdapterPosition(), countnew);




                }
                else {
                    Toast.makeText(context, "Sorry Out of Stock", Toast.LENGTH_SHORT).show();

                }


            }
        });

        holder.textViewsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                countnew = Integer.parseInt(cartlist.get(holder.getAdapterPosition()).getProduct_count());
                // Minus stops at 1; an item leaves the cart only through the cancel icon.
                if (countnew > 1) {
                    countnew--;
                    cartlist.get(holder.getAdapterPosition()).product_count = String.valueOf(countnew);
                    Log.d("bbss",String.valueOf(countnew));
                    holder.textViewCount.setText(countnew+ "");
                    holder.textViewCount.startAnimation(pop);

                    // The unit price is multiplied by the decremented count directly, for example
                    // 20.0 × 2 = 40.0.
                    total = (Double.valueOf(cartlist.get(position).getProduct_unit_price())) * countnew;

                    Log.d("sub", total + "");
                    holder.textViewmodPrice.setText(total +  "");
                    listener.onsubItem(cartlist.get(holder.getAdapterPosition()), holder.getAdapterPosition(), countnew);

                }

            }

        });




        holder.imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // Only notifies the listener; the item stays in cartlist until removeCartitem is
                // called.
                listener.onItemRemoved(cartlist.get(holder.getAdapterPosition()), holder.getAdapterPosition());



            }
        });
    }
    /**
     * Removes the item at position and refreshes the list; position must be within the list, or
     * ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeCartitem(int position) {
        cartlist.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();

    }

    /**
     * Sums over the list passed in, not the adapter's field of the same name. For example, prices
     * 10.0 × 2 and 5.5 × 1 give 25.5, and an empty list gives 0.
     */
    public double calculateTotals(final ArrayList<CartListModel> cartlist) {
        double sum=0;
        for(int i=0;i<cartlist.size();i++)
        {
          sum = sum+(Double.valueOf(cartlist.get(i).getProduct_unit_price() ) *  Double.valueOf(cartlist.get(i).getProduct_count()));
          Log.d("yy",String.valueOf(sum));
          Log.d("yyss",cartlist.get(i).getProduct_price());


        }

        return sum;
    }

    @Override
    public int getItemCount() {
        return cartlist.size();
    }

    /**
     * Looks up each row view once, so bind and the click handlers reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewCancel, imageViewProduct,pro;
        TextView textViewProductName, textViewPrice, textViewCount,textViewmodPrice,vendor;
        TextView textViewsub;
        TextView textViewadd;
        Context context;
        CardView layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            layout = (CardView) itemView.findViewById(R.id.product_item);
            imageViewProduct = (ImageView) itemView.findViewById(R.id.imageViewProduct);
            imageViewCancel = (ImageView) itemView.findViewById(R.id.imageViewCancel);
            textViewProductName = (TextView) itemView.findViewById(R.id.textViewProductName);
            textViewCount = (TextView) itemView.findViewById(R.id.textViewCount);
            textViewsub = (TextView) itemView.findViewById(R.id.textViewsub);
            textViewadd = (TextView) itemView.findViewById(R.id.textViewadd);
            textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
            textViewmodPrice=(TextView) itemView.findViewById(R.id.textViewmodPrice);
            pro = (ImageView) itemView.findViewById(R.id.pro);
            vendor = (TextView) itemView.findViewById(R.id.vendor);
        }
    }
}
