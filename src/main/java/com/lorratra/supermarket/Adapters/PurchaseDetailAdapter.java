/*
 * Binds the products of one purchase to rows that show the name, quantity, unit rate, a line
 * subtotal and an image. There is no filtering and no row action. Each bind plays a left-to-right
 * slide and computes the subtotal through getTotal when the rate is not zero. It also loads the
 * image with Glide and hides the row's progress view once that load succeeds or fails.
 */
package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.ArrayList;

public class PurchaseDetailAdapter extends RecyclerView.Adapter<PurchaseDetailAdapter.MyViewHolder> {

    /**
     * The rows shown, kept as passed and not copied.
     */
    private ArrayList<ProductObject> productList;
    private Context context;

    /**
     * Shared across all binds: both fields hold the subtotal of the row bound most recently, not a
     * sum over the rows.
     */
    double item_total_price, totalamount;
    String ds;


    public PurchaseDetailAdapter(Context context, ArrayList<ProductObject> products) {
        this.context = context;
        this.productList = products;
    }

    @NonNull
    @Override
    public PurchaseDetailAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_list_item, parent, false);
        return new PurchaseDetailAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PurchaseDetailAdapter.MyViewHolder holder, final int position) {
        // setAnimation runs on every bind, so a row slides in again each time it scrolls back into
        // view.
        holder.itemView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.left_right));
        holder.textViewProductName.setText(productList.get(holder.getAdapterPosition()).getProduct_name());
        holder.textViewQuantity.setText(productList.get(holder.getAdapterPosition()).getQty());
        Log.d("VVV",holder.textViewQuantity.getText().toString());
        // The unit rate with two decimals after the rupee sign; for example 12.5 shows as ₹12.50.
        holder.textViewAmount.setText("₹" + String.format("%.2f", productList.get(holder.getAdapterPosition()).getRate()));

        // A zero rate skips the multiplication and shows ₹0.00 directly. Otherwise the subtotal is
        // quantity times rate; for example quantity 3 at 12.5 shows ₹37.50.
        if (productList.get(position).getRate() != 0) {
            item_total_price = getTotal(Integer.valueOf(productList.get(holder.getAdapterPosition()).getQty()),
                    productList.get(holder.getAdapterPosition()).getRate());
            holder.tv_sub_total.setText("₹" + String.format("%.2f", item_total_price));
        } else {
            holder.tv_sub_total.setText("₹0.00");
        }

        // Both callbacks return false, so Glide still sets the image or handles the failure on
        // imageViewProduct; the callbacks only hide the progress view.
        Glide.with(context)
                .load(URLs.IMAGE_URL +  productList.get(holder.getAdapterPosition()).getProduct_image())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.imageViewProduct);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }


        });

    }

    /**
     * The int count is widened to double before the multiplication, so 3 × 12.5 gives 37.5. The
     * result is also stored in totalamount.
     */
    public double getTotal(int count, double price) {
        double res = count * price;
        this.totalamount = res;
        return res;
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so each bind only fills them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        CardView layout;
        ImageView imageViewProduct;
        TextView textViewProductName, textViewQuantity, textViewAmount,textViewPurchaseDate,textViewDeliveryDate,tv_statuss,tv_sub_total;
        /**
         * Hidden by the Glide listener when the image load ends, whether it succeeds or fails.
         */
        ImageView progressView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            layout = (CardView) itemView.findViewById(R.id.product_item);
            imageViewProduct = (ImageView) itemView.findViewById(R.id.imageViewProduct);
            textViewProductName = (TextView) itemView.findViewById(R.id.textViewProductName);
            textViewQuantity = (TextView) itemView.findViewById(R.id.textViewQuantity);
            textViewAmount = (TextView) itemView.findViewById(R.id.textViewAmount);
            textViewPurchaseDate = (TextView) itemView.findViewById(R.id.textViewPurchaseDate);
            textViewDeliveryDate = (TextView) itemView.findViewById(R.id.textViewDeliveryDate);
            tv_statuss = (TextView) itemView.findViewById(R.id.tv_statuss);
            tv_sub_total = (TextView) itemView.findViewById(R.id.tv_sub_total);
            progressView = (ImageView) itemView.findViewById(R.id.progressView);

        }
    }


}
