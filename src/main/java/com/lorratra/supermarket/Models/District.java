package com.lorratra.supermarket.Models;

/**
 * A district for the profile and checkout spinners: its id and name.
 */
public class District {
    String id;
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
