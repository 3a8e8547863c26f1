package com.lorratra.supermarket.Models;

/**
 * A category or subcategory. shop_id is set only for subcategories, where it names the store
 * whose products the subcategory's page lists ("" for any store).
 */
public class CategoryObject {
    String category_id;
    String category_name;
    String category_image;
    String shop_id;

    public CategoryObject() {
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }
}
