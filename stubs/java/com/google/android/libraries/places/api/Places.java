// Stand-in for the Places SDK's Places entry point: the Places SDK talks to Google's servers and is not served
// by any registry reachable here. It keeps the key it is given; AutocompleteSupportFragment refuses to search
// until it is initialized.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Places needs an API key");
        }
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient() {
        };
    }
}
