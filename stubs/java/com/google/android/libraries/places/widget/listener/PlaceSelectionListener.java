// Stand-in for the Places SDK's PlaceSelectionListener: the Places SDK talks to Google's servers and is not
// served by any registry reachable here.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
