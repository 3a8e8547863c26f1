/*
 * Holds one cart line as a mutable record: product details kept as strings, plus an integer stock
 * and a vendor that are set apart from the main constructor. Counts and prices are stored as text,
 * so incrementCount parses the count string, adds one and writes it back.
 */
package com.lorratra.supermarket.Models;

import com.lorratra.supermarket.Adapters.CartAdapter;

public class CartListModel {

    /**
     * Stays 0 unless setStock is called, because neither constructor sets it.
     */
    int stock;
    public String cart_id;
    public String product_id;
    public String product_name;
    public String product_price;
    public String product_unit_price;
    CartAdapter cartAdapter;
    public String product_count;
    public String product_image;
    public String vendor;

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_unit_price() {
        return product_unit_price;
    }

    public void setProduct_unit_price(String product_unit_price) {
        this.product_unit_price = product_unit_price;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }
    public int getStock() {
        return stock;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getProduct_count() {
        return product_count;
    }

    public void setProduct_count(String product_count) {
        this.product_count = product_count;
    }




    /**
     * Leaves every String field null and stock at 0, so callers must fill the record through the
     * setters or the public fields.
     */
    public CartListModel() {
    }


    /**
     * Sets the seven text fields only; stock and vendor keep their defaults of 0 and null.
     */
    public CartListModel(String cart_id, String product_count, String product_id, String product_image, String product_name, String product_price, String product_unit_price) {
        this.cart_id = cart_id;
        this.product_count = product_count;
        this.product_id = product_id;
        this.product_image = product_image;
        this.product_name = product_name;
        this.product_price = product_price;
        this.product_unit_price = product_unit_price;

    }


    /**
     * Parses the count, adds one and stores the result back as text, e.g. "3" becomes "4"; no
     * stock limit is checked here, and a null or non-integer count makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void incrementCount() {

        product_count = String.valueOf(Integer.parseInt(product_count) + 1);
    }

}
