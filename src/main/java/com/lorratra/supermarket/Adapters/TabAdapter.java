package com.lorratra.supermarket.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorratra.supermarket.Fragments.ProductsFragment;
import com.lorratra.supermarket.Models.CategoryObject;

import java.util.ArrayList;

/**
 * One page per subcategory tab: page i is the product list of subcategory i of the list.
 */
public class TabAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    ArrayList<CategoryObject> list;
    String page;

    /**
     * numOfTabs is the tab count, which must not exceed the list's size.
     */
    public TabAdapter(FragmentManager fm, int numOfTabs, ArrayList<CategoryObject> list, String page) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = numOfTabs;
        this.list = list;
        this.page = page;
    }

    @Override
    public Fragment getItem(int position) {
        CategoryObject subcategory = list.get(position);
        // A subcategory with no shop id lists the products of any store.
        String shop_id = subcategory.getShop_id() == null ? "" : subcategory.getShop_id();
        return new ProductsFragment(subcategory.getCategory_id(), subcategory.getCategory_name(),
                shop_id, page);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
