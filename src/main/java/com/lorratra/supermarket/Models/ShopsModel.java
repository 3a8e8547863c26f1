package com.lorratra.supermarket.Models;

/**
 * A shop as SharedPrefManager.ShopDetails reads it: only its name.
 */
public class ShopsModel {
    String name;

    public String getName() {
        return name;
    }
}
