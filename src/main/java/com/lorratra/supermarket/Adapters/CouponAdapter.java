/*
 * Lists coupons, one row per model, showing either a used icon and congratulation message or an
 * unused icon and a prompt to use the coupon for free delivery. The row's index and its model's
 * getUsed() value decide which one.
 */
package com.lorratra.supermarket.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorratra.supermarket.Models.CouponModel;
import com.lorratra.supermarket.R;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.MyViewHolder> {
    Context context;
    List<CouponModel> arraylist;


    /**
     * The activity serves as the context for loading drawables during bind.
     */
    public CouponAdapter(Activity activity, List<CouponModel> arraylist) {
        this.context=activity;
        this.arraylist=arraylist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coupon_item_layout, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A row counts as used when its index is below its own model's getUsed() value. For
        // example, if each model reports 2, rows 0 and 1 show as used and later rows as unused.
        if (position < arraylist.get(position).getUsed()) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_guarantee));
            holder.msg.setText("Congrats ! You Successfully used your Coupon");
        }else {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_coupon));
            holder.msg.setText("Please use your Coupon for Free Delivery");
        }
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    /**
     * Static, so holders keep no reference to the adapter; they only cache the icon and message
     * views.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {


        TextView msg;
        ImageView imageView;


        public MyViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.image);
            msg=itemView.findViewById(R.id.msg);



        }
    }
}
