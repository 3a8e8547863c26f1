// Stand-in for the Places SDK's Place: the Places SDK talks to Google's servers and is not served by any
// registry reachable here. Made by the AutocompleteSupportFragment stand-in from the typed name.
package com.google.android.libraries.places.api.model;

public final class Place {

    /** The kinds of place data a caller asks for. */
    public enum Field {
        ID, NAME, ADDRESS
    }

    private final String id;
    private final String name;
    private final String address;

    public Place(String id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** Carries the name and address, so a geocoder given this text can find the place. */
    @Override
    public String toString() {
        return "Place{name=" + name + ", address=" + address + ", id=" + id + "}";
    }
}
