/*
 * Shows a list of shops in one of two layouts, chosen by the page string given to the constructor.
 * On "home" every row is a compact tile one third of the screen wide showing the shop's city; on
 * any other page it is a full item showing the shop's location. Each row shows name, image, offer
 * and rating, and offers buttons to dial the shop, open a WhatsApp chat, share its details as text
 * or open ShopOffers. Tapping the row itself passes the shop's id and name to the onClickListner
 * given by the host.
 */
package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorratra.supermarket.Activities.ShopOffers;
import com.lorratra.supermarket.Models.ShopListModel;
import com.lorratra.supermarket.R;

import java.util.ArrayList;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder> {
    private static final int LAYOUT_ONE = 0;
    private static final int LAYOUT_TWO = 1;
    ArrayList<ShopListModel> arraylist;
    Context context;
    onClickListner listner;
    String cat_id,page;
    /**
     * page must not be null, because getItemViewType and onBindViewHolder call equals on it.
     * cat_id is only passed on to ShopOffers.
     */
    public ShopListAdapter(Context CTX, ArrayList<ShopListModel> mainlist, onClickListner listner,String cat_id,String page){
        this.arraylist=mainlist;
        this.context=CTX;
        this.listner=listner;
        this.cat_id=cat_id;
        this.page=page;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == LAYOUT_ONE) {
            v = LayoutInflater.from(context).inflate(R.layout.shop_list_items_home, parent, false);
            // Sets the tile width from the screen width, for example a 1080-pixel-wide display
            // gives 360-pixel tiles, so three tiles fit across.
            v.getLayoutParams().width = getScreenWidth()/3;
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.shops_list_items, parent, false);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final ShopListModel shop=arraylist.get(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listner.onClick(shop.getId(),shop.getName());
            }
        });
        Glide.with(context)
                .load(shop.getImage())
                .into(holder.shop_image);
        holder.name.setText(shop.getName());
        // The home tile shows the city; other pages show the fuller location text.
        if (page.equals("home")){
            holder.location.setText(shop.getCity());
        }else {
            holder.location.setText(shop.getLocation());
        }

        // For example, an offer of "20" reads "Upto 20% off".
        holder.off.setText("Upto " + shop.getOffer() + "% off");
        holder.product.setVisibility(View.GONE);
        // The rating text appears only when the value is non-empty and not zero, so "0" or "0.0"
        // hides it. A non-numeric rating throws NumberFormatException here.
        if (!shop.getRating().isEmpty() && Float.parseFloat(shop.getRating()) != 0) {
            holder.rating.setText(shop.getRating());
            holder.rating.setVisibility(View.VISIBLE);
        } else
            holder.rating.setVisibility(View.GONE);

        // An empty rating shows zero stars on the bar.
        holder.rating_bar.setRating(shop.getRating().isEmpty() ? 0 : Float.parseFloat(shop.getRating()));
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Prefixes the stored number with +91 and opens the dialer, which lets the user
                // confirm before calling.
                intent.setData(Uri.parse("tel:+91" + shop.getContact_no()));
                context.startActivity(intent);
            }
        });

        holder.whatsap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat link uses the same +91 prefix. getPackageInfo throws
                // NameNotFoundException when the com.whatsapp package is absent, so the link opens
                // only if that app is installed; otherwise a toast reports it.
                String contact = "+91" + shop.getWhatsap_no();
                String url = "https://api.whatsapp.com/send?phone=" + contact;
                try {
                    PackageManager pm = context.getPackageManager();
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(context, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text puts the shop's name, location and contact number on separate
                // lines.
                sendIntent.putExtra(Intent.EXTRA_TEXT, shop.getName()+"\n"+shop.getLocation()+"\n"+shop.getContact_no());
                sendIntent.setType("text/plain");
                context.startActivity(sendIntent);
            }
        });
        holder.bestdeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ShopOffers receives the shop id and name plus the category id given to the
                // constructor.
                Intent intent=new Intent(context,ShopOffers.class);
                intent.putExtra("shop_id",shop.getId());
                intent.putExtra("shop_name",shop.getName());
                intent.putExtra("category_id",cat_id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }
    /**
     * Returns the width in pixels reported by the default display.
     */
    public  int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }
    @Override
    public int getItemViewType(int position) {
        // Every row on a page uses the same layout, because the type depends only on page and not
        // on position.
        if (page.equals("home"))
            return LAYOUT_ONE;
        else
            return LAYOUT_TWO;
    }

    /**
     * Both layouts are bound through the same view ids, so each must contain all of them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView name,location,off,product,rating,bestdeal;
        LinearLayout layout;
        ImageView call,whatsap,share,shop_image;
        RatingBar rating_bar;
        public ViewHolder(View itemView) {
            super(itemView);
            layout=itemView.findViewById(R.id.layout);
            name=itemView.findViewById(R.id.name);
            location=itemView.findViewById(R.id.location);
            off=itemView.findViewById(R.id.off);
            product=itemView.findViewById(R.id.product);
            rating=itemView.findViewById(R.id.rating);
            bestdeal=itemView.findViewById(R.id.bestdeal);
            rating_bar=itemView.findViewById(R.id.ratingBar);
            call=itemView.findViewById(R.id.call);
            whatsap=itemView.findViewById(R.id.whatsap);
            share=itemView.findViewById(R.id.share);
            shop_image=itemView.findViewById(R.id.shop_image);
        }
    }
    /**
     * Receives the tapped shop's id and name.
     */
    public interface onClickListner {
        void onClick(String shop_id,String name);
    }

}
