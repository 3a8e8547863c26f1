// Stand-in for Google Play services' location LocationListener: play-services-location needs Google Play
// services on a device and is not served by any registry reachable here.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
