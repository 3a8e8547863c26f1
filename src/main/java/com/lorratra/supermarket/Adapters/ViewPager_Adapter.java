/*
 * Feeds the home slider's ViewPager. Each page is an ImageView built in code that fills the pager
 * and shows its slide's picture, loaded by Glide and center-cropped. A tap reports that slide and
 * its position through ItemClick. instantiateItem adds a page's view and returns it as the page
 * key, and destroyItem removes that same view, which is why isViewFromObject compares by identity.
 */
package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lorratra.supermarket.Models.SliderModel;

import java.util.ArrayList;

/**
 * The home slider: one page per slide, showing the slide's picture. A tap on a page is reported
 * with the slide and its position.
 */
public class ViewPager_Adapter extends PagerAdapter {
    Context context;
    /**
     * Read directly, so getCount follows its size. Whoever changes the list must call
     * notifyDataSetChanged.
     */
    ArrayList<SliderModel> slider_list;
    ItemClick itemClick;

    public interface ItemClick {
        void Click(SliderModel model, int pos);
    }

    public ViewPager_Adapter(Context context, ArrayList<SliderModel> slider_list, ItemClick itemClick) {
        this.context = context;
        this.slider_list = slider_list;
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        return slider_list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the key, so a view matches only its own key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Captured as final for the click listener, so each page reports the slide and position it
        // was built with.
        final SliderModel model = slider_list.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide loads the picture asynchronously, so the page can appear before its image does.
        Glide.with(context).load(model.getPic()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.Click(model, position);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes exactly the view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
