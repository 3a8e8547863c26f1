// Stand-in for Google Maps' GoogleMap: the Maps SDK needs Google Play services and is not served by any
// registry reachable here. This map has no tiles: it keeps markers and a camera (target and zoom), and
// SupportMapFragment's view draws the markers as dots and turns taps into points.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    /** Told the point under a tap on the map. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Width of the whole world in dp at zoom 0; each zoom level doubles it. */
    private static final double WORLD_DP_AT_ZOOM_0 = 256.0;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private OnMapClickListener onMapClickListener;
    /** The view showing this map, redrawn on changes; null while there is none. */
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] made = new Marker[1];
        made[0] = new Marker(options, this::redraw, () -> {
            markers.remove(made[0]);
            redraw();
        });
        markers.add(made[0]);
        redraw();
        return made[0];
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        redraw();
    }

    /** Without a real animation this moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void clear() {
        markers.clear();
        redraw();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    List<Marker> markers() {
        return markers;
    }

    /** Degrees of latitude or longitude per dp at the current zoom (equirectangular). */
    private double degreesPerDp() {
        return 360.0 / (WORLD_DP_AT_ZOOM_0 * Math.pow(2, zoom));
    }

    /** The point under (x, y) px of a width x height px view whose centre shows the camera's target. */
    LatLng pointAt(float x, float y, int width, int height, float density) {
        double perDp = degreesPerDp();
        double lat = target.latitude - (y - height / 2.0) / density * perDp;
        double lng = target.longitude + (x - width / 2.0) / density * perDp;
        lat = Math.max(-90, Math.min(90, lat));
        if (lng < -180 || lng >= 180) {
            lng = ((lng + 180) % 360 + 360) % 360 - 180;
        }
        return new LatLng(lat, lng);
    }

    /** Pixel x of a point in such a view. */
    float xOf(LatLng point, int width, float density) {
        double dLng = ((point.longitude - target.longitude + 180) % 360 + 360) % 360 - 180;
        return (float) (width / 2.0 + dLng / degreesPerDp() * density);
    }

    /** Pixel y of a point in such a view. */
    float yOf(LatLng point, int height, float density) {
        return (float) (height / 2.0 - (point.latitude - target.latitude) / degreesPerDp() * density);
    }

    void tapped(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
