// Stand-in for Google Maps' Marker: the Maps SDK needs Google Play services and is not served by any registry
// reachable here.
package com.google.android.gms.maps.model;

/** A marker shown on a GoogleMap; made by GoogleMap.addMarker. */
public final class Marker {

    private LatLng position;
    private final String title;
    private final Runnable onChange;
    private final Runnable onRemove;

    /** Used by GoogleMap.addMarker: onChange redraws the map, onRemove takes the marker off it. */
    public Marker(MarkerOptions options, Runnable onChange, Runnable onRemove) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.onChange = onChange;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = position;
        onChange.run();
    }

    public void remove() {
        onRemove.run();
    }
}
