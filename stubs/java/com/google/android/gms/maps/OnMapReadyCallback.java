// Stand-in for Google Maps' OnMapReadyCallback: the Maps SDK needs Google Play services and is not served by
// any registry reachable here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
