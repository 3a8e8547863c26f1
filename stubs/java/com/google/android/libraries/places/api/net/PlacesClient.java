// Stand-in for the Places SDK's PlacesClient: the Places SDK talks to Google's servers and is not served by any
// registry reachable here. The app only creates one, so it has no members.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
