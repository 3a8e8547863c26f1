/*
 * Holds one offered product exactly as its constructor receives it; after construction only
 * cart_id and product_count change, and only through their setters. add and sub compute a new
 * count from the count passed in and from stock, but never touch product_count, so a caller that
 * wants the model to follow the cart stores the result with setProduct_count.
 */
package com.lorratra.supermarket.Models;

/**
 * A product on offer. add and sub work as ProductObject's, cartid as its cart_id(String),
 * and getCart_id/setCart_id as its own. product_count is its count in the cart once added.
 */
public class OfferModel {
    String product_id;
    String product_name;
    String malayalam_name;
    String originalprice;
    String sellingprice;
    String product_image;
    /**
     * Kept as the text it was given, while stock is an int because add compares against it.
     */
    String offer_price;
    int stock;
    String vendor_name;
    /**
     * Null until setCart_id is called.
     */
    String cart_id;
    /**
     * Starts at 1, the lowest count that sub steps down to.
     */
    int product_count = 1;

    public OfferModel(String product_id, String product_name, String malayalam_name, String originalprice,
                      String sellingprice, String product_image, String offer_price, int stock, String vendor_name) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.malayalam_name = malayalam_name;
        this.originalprice = originalprice;
        this.sellingprice = sellingprice;
        this.product_image = product_image;
        this.offer_price = offer_price;
        this.stock = stock;
        this.vendor_name = vendor_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public String getSellingprice() {
        return sellingprice;
    }

    public String getProduct_image() {
        return product_image;
    }

    /**
     * The offer_price given to the constructor.
     */
    public String getOffer() {
        return offer_price;
    }

    public String getVendor() {
        return vendor_name;
    }

    public int getStock() {
        return stock;
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public int getProduct_count() {
        return product_count;
    }

    public void setProduct_count(int product_count) {
        this.product_count = product_count;
    }

    /**
     * Returns cartCount plus one while below stock, otherwise unchanged.
     */
    public int add(int cartCount) {
        // With stock 5, add(4) gives 5 and add(5) gives 5; with stock 0 or less, every count comes
        // back unchanged.
        int count = cartCount;
        if (count < stock)
            count++;

        return count;
    }

    public int sub(int cartCount) {
        // sub(3) gives 2 and sub(1) gives 1; a count of 0 or below comes back as it was, not
        // raised to 1.
        int count = cartCount;

        if (count > 1)
            count--;

        return count;
    }

    public String cartid(String id) {
        return id;
    }
}
