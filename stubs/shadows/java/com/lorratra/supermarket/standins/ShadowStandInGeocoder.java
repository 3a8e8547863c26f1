// Stand-in for the device's geocoder (android.location.Geocoder), which answers nothing under Robolectric:
// a Robolectric shadow that answers a place name with the coordinates of the backend stand-in's delivery
// locations (the file named by the system property backend.data, key "delivery_locations", entries
// {name, latitude, longitude}). A location matches when its name is in the query or the query is in its
// name, ignoring case; more specific (longer) names come first. No match gives an empty list.
package com.lorratra.supermarket.standins;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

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
        List<Address> found = new ArrayList<>();
        String query = locationName.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty() || maxResults < 1) {
            return found;
        }
        JSONArray locations = deliveryLocations();
        List<JSONObject> matches = new ArrayList<>();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.optJSONObject(i);
            if (location == null) {
                continue;
            }
            String name = location.optString("name", "").trim().toLowerCase(Locale.ROOT);
            if (!name.isEmpty() && (query.contains(name) || name.contains(query))) {
                matches.add(location);
            }
        }
        matches.sort(Comparator.comparingInt((JSONObject o) -> o.optString("name").trim().length()).reversed());
        for (JSONObject match : matches) {
            if (found.size() == maxResults) {
                break;
            }
            try {
                Address address = new Address(Locale.getDefault());
                String name = match.getString("name");
                address.setFeatureName(name);
                address.setLocality(name);
                address.setAddressLine(0, name);
                address.setLatitude(match.getDouble("latitude"));
                address.setLongitude(match.getDouble("longitude"));
                found.add(address);
            } catch (JSONException e) {
                // An entry without coordinates cannot be an answer.
            }
        }
        return found;
    }

    private static JSONArray deliveryLocations() throws IOException {
        String path = System.getProperty("backend.data");
        if (path == null || path.isEmpty()) {
            throw new IOException("geocoder unavailable: system property backend.data is not set");
        }
        try {
            String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            JSONArray locations = new JSONObject(json).optJSONArray("delivery_locations");
            return locations == null ? new JSONArray() : locations;
        } catch (JSONException e) {
            throw new IOException("geocoder unavailable: " + path + " is not JSON", e);
        }
    }
}
