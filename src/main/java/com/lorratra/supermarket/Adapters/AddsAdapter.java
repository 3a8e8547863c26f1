/*
 * Shows advertisement images in a RecyclerView of cards. onBindViewHolder loads each model's image
 * with Glide and wires the card so a tap passes that item's category id and name to the listener
 * given to the constructor.
 */
package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorratra.supermarket.Models.AddsModel;
import com.lorratra.supermarket.R;

import java.util.List;

public class AddsAdapter extends RecyclerView.Adapter<AddsAdapter.MyViewHolder> {
    double totalamount;
    double grandTotal = 0.00d;
    double item_total_price = 0.00d;




    private Context context;
    private List<AddsModel> addslist;

    onClickListner listner;


    /**
     * The callback the caller supplies; it receives the tapped ad's category id and name.
     */
    public interface onClickListner {
        void onClicked(String cat_id, String cat_name);
    }

    private Animation pop;
    String pdt_count, pdt_sp;

    public AddsAdapter(Context context, List<AddsModel> addslist, onClickListner listner) {
        this.context = context;
        this.addslist = addslist;
        this.listner = listner;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adds_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener below captures this row's item.
        final AddsModel items = addslist.get(position);

        // Both listener methods return false, which leaves Glide to set the loaded image or its
        // failure handling on holder.image itself.
        Glide.with(context).load(items.getImage())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.image);

        // Setting the listener on every bind replaces the one a recycled card had for its earlier
        // row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              listner.onClicked(items.getCat_id(),items.getCat_name());


            }
        });

    }

    @Override
    public int getItemCount() {
        return addslist.size();
    }


    /**
     * Only the card and the image view are looked up from adds_item.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView textViewCount, textViewPrice, tv_sub_total;
        Context context;
        CardView layout;

        public MyViewHolder(View view) {
            super(view);
            context = view.getContext();
            layout=view.findViewById(R.id.layout);
            image=view.findViewById(R.id.image);



        }
    }
}
