/*
 * Builds a read-only order confirmation list, with rows alternating between two background
 * colours. Each row shows the product with its vendor, the unit price, the count and a line
 * subtotal. getTotal multiplies count by price for both the bind path and calTotal. calTotal sums
 * every line into grandTotal.
 */
package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratra.supermarket.Models.CartListModel;
import com.lorratra.supermarket.R;

import java.util.ArrayList;

public class ConfirmAdapter extends RecyclerView.Adapter<ConfirmAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CartListModel> cartlist;
    private Animation pop;
    /**
     * Written only by calTotal, which resets it before summing.
     */
    double grandTotal=0;
    /**
     * Shared by all rows: it holds the last line total computed by bind or by calTotal.
     */
    double item_total_price=0;
    String pdt_count;
    String pdt_sp;
    double totalamount;
    public ConfirmAdapter(Context context, ArrayList<CartListModel> arrayList) {
        this.context = context;
        this.cartlist = arrayList;
        pop = AnimationUtils.loadAnimation(context, R.anim.pop);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.confirm_item_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Odd positions are white and even positions get the other colour, so neighbouring rows
        // differ.
        if(position % 2 == 1) {

            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        } else {

            holder.itemView.setBackgroundColor(Color.parseColor("#FFFAF8FD"));

        }


        // The name and vendor go on two lines, for example "Milk" and "By Dairy Co".
        holder.textViewProductName.setText(cartlist.get(holder.getAdapterPosition()).getProduct_name()+"\n"+"By "+cartlist.get(holder.getAdapterPosition()).getVendor());
        // An empty unit price shows as 0.00, as the line total below counts it.
        holder.textViewPrice.setText( String.format("%.2f",(TextUtils.isEmpty(cartlist.get(holder.getAdapterPosition()).getProduct_unit_price()) ? 0 : Double.parseDouble (cartlist.get(holder.getAdapterPosition()).getProduct_unit_price()))));
        holder.textViewCount.setText(cartlist.get(holder.getAdapterPosition()).getProduct_count());
        // The unit price and count are read only for logging; if either is null, Log.d throws.
        pdt_sp=cartlist.get(holder.getAdapterPosition()).getProduct_unit_price();
        pdt_count=cartlist.get(holder.getAdapterPosition()).getProduct_count();
        Log.d("pdttt",pdt_sp);
        Log.d("pdccc",pdt_count);




        // Every pass reads the same row (the holder's), so the result is that row's count times
        // its price. For example, count 3 and price 20 give 60.00. The count must parse as an
        // integer, or bind throws.
        for(int i=0;i<cartlist.size();i++)

        {
            int productCount = Integer.parseInt(cartlist.get(holder.getAdapterPosition()).getProduct_count());
            Log.d("QQQ**", productCount+"");
            double productPrice = 0;
            if(!TextUtils.isEmpty(cartlist.get(holder.getAdapterPosition()).getProduct_unit_price())) {
                productPrice = Double.valueOf(cartlist.get(holder.getAdapterPosition()).getProduct_unit_price());
            }

            Log.d("RRR**", productPrice+"");
            item_total_price = getTotal(productCount, productPrice);
        }
        holder.tv_sub_total.setText(String.format("%.2f",item_total_price));



    }
    @Override
    public int getItemCount() {
        return cartlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textViewProductName, textViewPrice, textViewCount,tv_sub_total;
        Context context;
        CardView layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            layout = (CardView) itemView.findViewById(R.id.product_item);
            textViewProductName = (TextView) itemView.findViewById(R.id.textViewProductName);
            textViewCount = (TextView) itemView.findViewById(R.id.textViewCount);
            textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
            tv_sub_total = (TextView) itemView.findViewById(R.id.tv_sub_total);
        }
    }

    /**
     * Any row whose count or price fails to parse is skipped without notice. This includes an
     * empty price, since Double.parseDouble throws on it. For example, (2, "10.0") and (1, "")
     * give a grandTotal of 20.0.
     */
    public void calTotal() {
        grandTotal=0;
        for(int i=0;i<cartlist.size();i++)
        {
            try {
                int productCount = Integer.parseInt(String.valueOf(cartlist.get(i).getProduct_count()));
                double productPrice = Double.parseDouble(cartlist.get(i).getProduct_unit_price());
                item_total_price = getTotal(productCount, productPrice);
                grandTotal = grandTotal + item_total_price;
                Log.d("grandd", grandTotal + "");
            }catch (Exception ss)
            {

            }
        }

    }

    /**
     * Also stores the product in totalamount, for example 4 × 2.5 = 10.0.
     */
    public double getTotal(int quantity, double price)
    {
        totalamount=quantity*price;
        return totalamount;

    }
}
