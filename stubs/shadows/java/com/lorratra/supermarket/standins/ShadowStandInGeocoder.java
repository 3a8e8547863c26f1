// Stand-in for the device's geocoder (android.location.Geocoder), which answers nothing under Robolectric:
// a Robolectric shadow that answers a place name with the known places of the backend stand-in's data (the
// file named by the system property backend.data: its delivery locations and "known_places"), matched as
// backend.Catalogue.placesNamed does. No match gives an empty list.
package com.lorratra.supermarket.standins;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.Catalogue;

@Implements(Geocoder.class)
public class ShadowStandInGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        if (locationName == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        String path = System.getProperty("backend.data");
        if (path == null || path.isEmpty()) {
            throw new IOException("geocoder unavailable: system property backend.data is not set");
        }
        List<Address> found = new ArrayList<>();
        for (Catalogue.Place place : Catalogue.load(Paths.get(path)).placesNamed(locationName)) {
            if (found.size() >= maxResults) {
                break;
            }
            Address address = new Address(Locale.getDefault());
            address.setFeatureName(place.name);
            address.setLocality(place.name);
            address.setAddressLine(0, place.name);
            address.setLatitude(place.latitude);
            address.setLongitude(place.longitude);
            found.add(address);
        }
        return found;
    }
}
