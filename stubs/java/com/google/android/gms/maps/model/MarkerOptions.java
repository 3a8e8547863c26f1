// Stand-in for Google Maps' MarkerOptions: the Maps SDK needs Google Play services and is not served by any
// registry reachable here.
package com.google.android.gms.maps.model;

/** What a new marker should be: where and with what title. */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
