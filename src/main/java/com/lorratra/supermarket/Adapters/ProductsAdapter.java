package com.lorratra.supermarket.Adapters;

import android.content.Context;

import com.lorratra.supermarket.Models.ProductObject;

import java.util.ArrayList;

/**
 * The product list of the subcategory and search pages: ProductssearchAdapter under the name
 * those pages use, so they get its rows, +/-, add to cart and details. page names the page that
 * built it ("home" or the subcategory page's own); the rows are the same for every page.
 */
public class ProductsAdapter extends ProductssearchAdapter {
    String page;

    public ProductsAdapter(Context context, ArrayList<ProductObject> products, String page) {
        super(context, products);
        this.page = page;
    }
}
