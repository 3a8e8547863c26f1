/*
 * Lets the user search places through the Places autocomplete fragment. The chosen place's name
 * and address, or the error status, is shown in a text view.
 */
package com.lorratra.supermarket.Activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.lorratra.supermarket.R;

import java.util.Arrays;

public class SearchPlaces extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_places);
        TextView txtVw=(TextView)findViewById(R.id.placeName);

        String googlekey = getString(R.string.api_key);
        // Once Places has been initialized, a later creation of this screen skips setting the key
        // again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(),googlekey);

        }
        Places.createClient(this);

        AutocompleteSupportFragment autocompleteFragment =
                (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(
                        R.id.place_autocomplete_fragment);

// Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS));

// Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Name and address are joined with no separator between them.
                txtVw.setText(place.getName()+place.getAddress());

            }


            @Override
            public void onError(Status status) {
                txtVw.setText(status.toString());
                Log.e("error", String.valueOf(status));
            }
        });
    }
}
