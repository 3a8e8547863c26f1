package com.lorratra.supermarket.Models;

/**
 * A delivery pincode: its id and the pincode itself as name.
 */
public class Pincode {
    String id;
    String name;

    public Pincode() {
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
}
