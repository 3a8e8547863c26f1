package com.lorratra.supermarket.Adapters;

import android.content.Context;

import com.lorratra.supermarket.Models.CategoryObject;

import java.util.ArrayList;

/**
 * Subcategory tiles. Subcategories are CategoryObjects, so this is CategoryAdapter under the name
 * the subcategory page uses, and its listener is CategoryAdapter's.
 */
public class SubCategoryAdapter extends CategoryAdapter {

    /**
     * Receives the tapped subcategory, as CategoryAdapter.onClickListner does.
     */
    public interface onClickListner extends CategoryAdapter.onClickListner {
    }

    public SubCategoryAdapter(Context context, ArrayList<CategoryObject> arrayList, onClickListner listner, String page) {
        super(context, arrayList, listner, page);
    }
}
