// Stand-in for Google Play services' FusedLocationProviderClient: play-services-location needs Google Play
// services on a device and is not served by any registry reachable here. It answers with the device's own
// last known location from LocationManager (GPS, else network), or null when there is none or it may not be read.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location found = null;
        if (manager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    found = manager.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    found = null;
                }
                if (found != null) {
                    break;
                }
            }
        }
        return Tasks.forResult(found);
    }
}
