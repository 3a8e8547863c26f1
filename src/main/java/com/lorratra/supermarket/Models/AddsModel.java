package com.lorratra.supermarket.Models;

/**
 * One advert: its picture and the category it opens.
 */
public class AddsModel {
    String pic;
    String cat_id;
    String name;

    public AddsModel(String pic, String cat_id, String name) {
        this.pic = pic;
        this.cat_id = cat_id;
        this.name = name;
    }

    /**
     * The advert's picture url (the pic given to the constructor).
     */
    public String getImage() {
        return pic;
    }

    public String getCat_id() {
        return cat_id;
    }

    /**
     * The category's name (the name given to the constructor).
     */
    public String getCat_name() {
        return name;
    }
}
