/*
 * Models a product that can go into a cart, with names, prices held as text, an image, stock and a
 * per-item count. The count starts at 1; incrementCount raises it only while it is below stock,
 * and decrementCount lowers it only while it is above 1. add and sub apply the same bounds to a
 * count the caller passes in and leave the object untouched. getDiscount turns the two price
 * strings into a whole-number percentage, and Serializable lets instances be serialized with their
 * fields.
 */
package com.lorratra.supermarket.Models;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class ProductObject implements Serializable {

    /**
     * Starts at 1, so a new product counts as one unit.
     */
    float product_count = 1;
    float product_weight = 0;
    String product_id;
    String product_name;
    String product_name_malayalam;
    String originalprice;
    String sellingprice;
    String product_image;


    int stock;
    double delivery_charge;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    String  qty;
   String vendor;
    double rate;
    double total;
    String cart_id;

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    /**
     * Copies id, name, both prices, image, count, weight and stock from obj; the Malayalam name,
     * vendor, qty, rate, total, delivery charge and cart id keep their current values.
     */
    public void setAllValues(ProductObject obj) {
        product_id = obj.getProduct_id();
        product_name = obj.getProduct_name();
        originalprice = obj.getOriginalprice();
        sellingprice = obj.getSellingprice();
        product_image = obj.getProduct_image();
        product_count = obj.getProduct_count();
        product_weight = obj.getProduct_weight();
        stock = obj.getStock();
    }


    /**
     * Strips commas, computes (original - selling) / original * 100 and truncates toward zero,
     * e.g. "1,200" and "900" give 300 / 1200 * 100 = 25, returned as "25%"; if either price is
     * null or empty only "%" is returned, and a non-numeric price makes Float.valueOf throw
     * NumberFormatException.
     */
    public String getDiscount(){
        if(!TextUtils.isEmpty(originalprice) && !TextUtils.isEmpty(sellingprice)){
            String originalpr = originalprice.replaceAll(",","");
            String sellingpr = sellingprice.replaceAll(",","");
            Float x = Float.valueOf(originalpr);
            Float y = Float.valueOf(sellingpr);
            Float z = x - y;
            Float discount = (z / x) * 100;


            int value = (discount.intValue());

            return value + "%";
        }


        return "%";
    }



    /**
     * Returns cartCount plus one while it is below stock and otherwise returns it unchanged, e.g.
     * stock 5 and cartCount 5 return 5.
     */
    public int add(int cartCount) {
        int count = cartCount;
        if (count < stock)
            count++;

        return count;
    }

    public void setProduct_count(float product_count) {
        this.product_count = product_count;
    }

    public void setProduct_weight(float product_weight) {
        this.product_weight = product_weight;
    }

    public float getProduct_count() {
        return product_count;
    }

    public float getProduct_weight() {
        return product_weight;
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

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public void setSellingprice(String sellingprice) {
        this.sellingprice = sellingprice;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getProduct_name_malayalam() {
        return product_name_malayalam;
    }

    public void setProduct_name_malayalam(String product_name_malayalam) {
        this.product_name_malayalam = product_name_malayalam;
    }

    public void incrementCount() {

        if (product_count < stock) {
            product_count = product_count + 1;

        }

        Log.d("stockk", String.valueOf(stock));
    }

    /**
     * Uses the same product_count < stock test as incrementCount to report whether one more unit
     * fits.
     */
    public boolean checkStock() {

        if (product_count < stock) {
            return true;

        }
        return false;
    }

    /**
     * Decrements only when cartCount is above 1, so 1 stays 1 and smaller values come back
     * unchanged.
     */
    public int sub(int cartCount) {
        int count = cartCount;

        if (count > 1)
            count--;

        return count;
    }

    public void decrementCount() {
        if (product_count > 1) {
            product_count = product_count - 1;

        }

    }

    /**
     * Returns its argument as is and neither reads nor sets the cart_id field.
     */
    public String cart_id(String id){
        return id;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }



}
