// Stand-in for Google Maps' CameraUpdate: the Maps SDK needs Google Play services and is not served by any
// registry reachable here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A change of the camera: a new target, a new zoom, or both (made by CameraUpdateFactory). */
public final class CameraUpdate {

    /** null keeps the target. */
    final LatLng target;
    /** NaN keeps the zoom. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
