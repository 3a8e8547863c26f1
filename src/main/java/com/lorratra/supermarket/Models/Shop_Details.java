/*
 * Fixed snapshot of the serving store's settings. There are no setters: the constructor assigns
 * all eleven fields and only getters follow, so changing a value means building a new instance.
 * Nothing here converts or checks the values.
 */
package com.lorratra.supermarket.Models;

/**
 * The serving store's details as SharedPrefManager stores them. Every value is a string, amounts
 * included, so callers parse them before doing arithmetic.
 */
public class Shop_Details {
    String location;
    String shop_name;
    String shop_phone;
    String purchase_limit;
    String shop_image1;
    String shop_image2;
    /**
     * free_delivery_amount, delivery_charge and the below-amount charge are three separate
     * strings; no method here relates them to one another.
     */
    String free_delivery_amount;
    String delivery_charge;
    String below_purchse_amount_delivery_charge;
    String latitude;
    String longitude;

    /**
     * Argument order is the one SharedPrefManager.getshop_details passes: latitude before
     * longitude.
     */
    public Shop_Details(String location, String shop_name, String shop_phone, String purchase_limit,
                        String shop_image1, String shop_image2, String free_delivery_amount,
                        String delivery_charge, String below_purchse_amount_delivery_charge,
                        String latitude, String longitude) {
        // Every parameter is a String and assignment is positional, so two swapped arguments at a
        // call site still compile and silently store each value under the other's name.
        this.location = location;
        this.shop_name = shop_name;
        this.shop_phone = shop_phone;
        this.purchase_limit = purchase_limit;
        this.shop_image1 = shop_image1;
        this.shop_image2 = shop_image2;
        this.free_delivery_amount = free_delivery_amount;
        this.delivery_charge = delivery_charge;
        this.below_purchse_amount_delivery_charge = below_purchse_amount_delivery_charge;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getPurchase_limit() {
        return purchase_limit;
    }

    public String getShop_image1() {
        return shop_image1;
    }

    public String getShop_image2() {
        return shop_image2;
    }

    public String getFree_delivery_amount() {
        return free_delivery_amount;
    }

    public String getDelivery_charge() {
        return delivery_charge;
    }

    public String getBelow_purchse_amount_delivery_charge() {
        return below_purchse_amount_delivery_charge;
    }

    /**
     * Coordinates come back as the same strings passed in, so map or distance code must parse them
     * itself.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
