/*
 * Shows categories in one of two layouts: narrow tiles sized to a fifth of the screen width when
 * page is "homeactivity", and the other item layout for any other page. Each row's image is loaded
 * with Glide, and a tap passes the category to the listener. The Filter narrows the displayed list
 * by a case-insensitive substring match on the name, always searching the full list. An empty
 * query restores the full list.
 */
package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorratra.supermarket.Models.CategoryObject;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> implements Filterable {
    /**
     * The list currently displayed; fullCategoryList holds the full set. Both start as the same
     * reference.
     */
    private ArrayList<CategoryObject> categotyList;
    /**
     * Assigned only in the constructor, so every filter pass searches the complete original set.
     */
    private ArrayList<CategoryObject> fullCategoryList;
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static int LAYOUT_ONE = 1;
    private static int LAYOUT_TWO = 2;
    private Context context;
    onClickListner listner;
    /**
     * "homeactivity" selects the tile layout and any other value selects the other layout; a null
     * page throws in getItemViewType.
     */
    String page;

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter that reads and replaces the adapter's lists.
        return new Filter() {
             @Override
             protected FilterResults performFiltering(CharSequence constraint) {
                 // The constraint must not be null, since toString is called on it directly.
                 String Key = constraint.toString();
                 ArrayList<CategoryObject> mArray = new ArrayList<>();
                 // An empty query returns the full list itself, not a copy.
                 if(Key.isEmpty()) {
                     categotyList = fullCategoryList;
                     mArray = categotyList;
                 } else {
                     // search the full list so a shorter query can widen the results again
                     for(CategoryObject category:fullCategoryList) {
                         // Both sides are lower-cased, so "veg" matches both "Vegetables" and
                         // "Fresh Veggies".
                         if(category.getCategory_name().toLowerCase().contains(Key.toLowerCase())) {
                             mArray.add(category);
                         }
                     }
                 }
                 FilterResults filterResults = new FilterResults();
                 filterResults.values = mArray;
                 return filterResults;
            }
            @Override
             protected void publishResults(CharSequence constraint, FilterResults results) {
               // The result becomes the displayed list, and every row is redrawn.
               categotyList = (ArrayList<CategoryObject>) results.values;
               notifyDataSetChanged();
            }
        };
    }


    public interface onClickListner {

        void onClicked(CategoryObject category);
    }

    public CategoryAdapter(Context context, ArrayList<CategoryObject> arrayList, onClickListner listner, String page) {
        this.categotyList = arrayList;
        this.context = context;
        this.fullCategoryList = arrayList;
        this.listner = listner;
        this.page = page;
    }

    @Override
    public CategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == LAYOUT_ONE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_category_items, parent, false);
            // Inflating with the parent gives the view layout params, whose width is set to a
            // fifth of the screen, for example 1080 px becomes 216 px.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = getScreenWidth()/5;
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_category_item, parent, false);
        }
        return new MyViewHolder(v);
    }
    @Override
    public void onBindViewHolder(CategoryAdapter.MyViewHolder holder, final int position) {
        holder.textViewCategory.setText(categotyList.get(position).getCategory_name());


        // With no image name nothing is loaded, a recycled tile's old picture is cleared and the
        // progress view stays visible.
        if(TextUtils.isEmpty(categotyList.get(position).getCategory_image()))
        {
            // Clearing matters because tiles are recycled: otherwise a previous category's image
            // could stay on this tile.
            Glide.with(context).clear(holder.imageViewCategory);
            holder.progressView.setVisibility(View.VISIBLE);
        }else {

            // The URL is CATEGORY_IMAGE_URL followed by the image name; both callbacks hide the
            // progress view and return false, so Glide still sets the result itself.
            Glide.with(context).load(URLs.CATEGORY_IMAGE_URL + categotyList.get(position).getCategory_image()).listener(new RequestListener<Drawable>() {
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
            }).into(holder.imageViewCategory);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the holder's current adapter position rather than the bind-time position,
                // so a tap after the list is filtered picks the category now shown.
                listner.onClicked(categotyList.get(holder.getAdapterPosition()));
            }
        });
    }
    @Override
    public int getItemCount() {
        return categotyList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // page is fixed per adapter, so every item gets the same view type.
        if (page.equals("homeactivity")) {
            return LAYOUT_ONE;
        } else {
            return LAYOUT_TWO;
        }
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView imageViewCategory;
        ImageView progressView;
        TextView textViewCategory;
        Context context;
        public MyViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            layout = (RelativeLayout) itemView.findViewById(R.id.category_item);
            imageViewCategory = (ImageView) itemView.findViewById(R.id.imageViewCategory);
            textViewCategory = (TextView) itemView.findViewById(R.id.textViewCategory);
            progressView = (ImageView)itemView.findViewById(R.id.progressView);
        }
    }
    /**
     * Returns the full width of the default display in pixels, found by asking the window service
     * for its size.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }
}
