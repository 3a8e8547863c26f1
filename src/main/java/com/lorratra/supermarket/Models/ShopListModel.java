/*
 * Mutable holder for one shop row, filled field by field through setters after the no-argument
 * constructor and read back unchanged through getters; no value is converted or checked here.
 */
package com.lorratra.supermarket.Models;

/**
 * A shop in a category's shop list. Every value is a string as the server sends it; rating must
 * be empty or a number.
 */
public class ShopListModel {
    String id;
    String name;
    String location;
    String city;
    String dist;
    String contact_no;
    String whatsap_no;
    /**
     * Stored as text; nothing in this class parses it, so a non-numeric value only fails where a
     * caller converts it.
     */
    String rating;
    String image;
    String offer;

    /**
     * Every field starts null until its setter runs.
     */
    public ShopListModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * dist has a setter but no getter, so the value stored here cannot be read back through this
     * class.
     */
    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getContact_no() {
        return contact_no;
    }

    public void setContact_no(String contact_no) {
        this.contact_no = contact_no;
    }

    public String getWhatsap_no() {
        return whatsap_no;
    }

    public void setWhatsap_no(String whatsap_no) {
        this.whatsap_no = whatsap_no;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }
}
