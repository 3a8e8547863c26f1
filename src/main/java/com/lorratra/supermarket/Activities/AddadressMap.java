/*
 * Lets the user pick a delivery location and checks it with the server before the address form
 * opens. A place chosen in the Places autocomplete is geocoded to coordinates and marked on the
 * map, and map taps can then refine those coordinates. On confirm, check_location POSTs the place
 * name and coordinates, and a true "status" opens AddressAddActivity with them. The callbacks
 * share place_data, the two coordinate strings, the map and the tracked marker now. The map
 * arrives asynchronously in onMapReady, and the selection and location handlers draw on it.
 */
package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddadressMap extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Coordinates are kept as strings, set when a selected place is geocoded or the map is then
     * tapped, and sent unchanged in both the request and the intent extras.
     */
    String longititude, latitiude;
    /**
     * Holds the selected place name. An empty value means there is no usable location, and the
     * confirm button refuses to continue; it is reset to empty when geocoding finds no match.
     */
    String place_data = "";
    Button confirm;
    TextView placename;
    TextView result;
    GoogleMap map;
    ProgressDialog progress;
    /**
     * Holds the one marker that taps or location updates move. It is reset to null on each place
     * selection, so the next tap starts from a cleared map.
     */
    Marker now;
    SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_map);
        // The key from resources is used only to initialize the Places SDK below.
        String apiKey =getString(R.string.api_key);
        progress = new ProgressDialog(this);
        progress.setMessage("Checking..");
        placename = findViewById(R.id.place);
        confirm = findViewById(R.id.confirm_location);
        result = findViewById(R.id.result);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);

        // Initialize the SDK

        if (!Places.isInitialized()) {
            // Runs only while the SDK is uninitialized, so recreating this activity does not
            // initialize it again.
            Places.initialize(getApplicationContext(), apiKey);
        }

// Create a new PlacesClient instance
        Places.createClient(this);


        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.sv_location);

// Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS));

// Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Removes the previous place's marker and forgets the tracked one before the new
                // place is shown.
                map.clear();
                now = null;
                placename.setText(place.getName());
                // Set before geocoding so the confirm check sees a name; the lookup below clears
                // it again if no coordinates come back.
                place_data=place.getName();
                // The geocoder query is the place's address.
                String address =place.getAddress();

                // create instance of geocoder class
                if(address!= null && !address.equals("")){
                    Geocoder geocoder = new Geocoder(AddadressMap.this);
                    List<Address> addressList = null;
                    try {
                        // Asks for at most one match. An IOException leaves addressList null, and
                        // the next check handles that the same as an empty result.
                        addressList = geocoder.getFromLocationName(address, 1);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // With no match the coordinates keep their earlier values, but confirm is
                    // blocked because place_data is now empty.
                    if (addressList == null || addressList.isEmpty()) {
                        place_data = "";
                        return;
                    }
                    Address address1 = addressList.get(0);
                    // String.valueOf turns the doubles into decimal text, so 12.5 becomes "12.5".
                    // This text is sent as it stands.
                    latitiude= String.valueOf(address1.getLatitude());
                    longititude=String.valueOf(address1.getLongitude());
                    Log.e("old_lati", String.valueOf(address1.getLatitude()));
                    LatLng latLng = new LatLng(address1.getLatitude(), address1.getLongitude());


                    // Adding a marker
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(address);

                    // Adding marker on the Google Maps
                    map.addMarker(markerOptions);
                    // Centres on the geocoded point at zoom level 10.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));

                    // A new tap listener is installed on every place selection. The first tap
                    // clears the map and adds a tracked marker; later taps only move that marker.
                    // The coordinates sent on confirm are the last tap's, else the geocoded ones.
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng new_latLng) {

                            if (now == null) {

                                map.clear();
                                now = map.addMarker(new MarkerOptions().position(new_latLng));
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new_latLng, 10));
                                String latlng = String.valueOf(now.getPosition());

                                String n[] = latlng.split(",");
                                String a = n[0];
                            } else {
                                now.setPosition(new_latLng);

                            }
                            // Each tap overwrites both coordinates, while place_data keeps the
                            // autocomplete name.
                            latitiude = String.valueOf(new_latLng.latitude);
                            longititude = String.valueOf(new_latLng.longitude);

                        }
                    });
                }



            }


            @Override
            public void onError(Status status) {
                // Autocomplete errors are only logged, and the current selection and coordinates
                // stay as they were.
                Log.e("error", String.valueOf(status));
            }
        });
        // onMapReady assigns map from this call, so the selection handler's map calls depend on it
        // having completed.
        mapFragment.getMapAsync(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks confirm until a place has been selected and geocoded successfully.
                if(place_data.equals("")){
                    Toast.makeText(AddadressMap.this, "Please choose a delivery location !!", Toast.LENGTH_SHORT).show();

                } else {
                    check_location();
                }
            }
        });

    }


    //call backs

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map for the selection, tap and location callbacks.
        map = googleMap;
    }

    @Override
    public void onLocationChanged(final Location location) {

        // Replaces the tracked marker with one at the reported position, so there is at most one
        // such marker. Because now is set afterwards, a later tap moves this marker rather than
        // clearing the map.
        if (now != null)
            now.remove();

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LatLng latLng = new LatLng(latitude, longitude);
        now = map.addMarker(new MarkerOptions().position(latLng));
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // Centres at once with moveCamera, then animates to zoom 15.
        map.animateCamera(CameraUpdateFactory.zoomTo(15));


    }

    /**
     * Shows the progress dialog and queues a form POST. The success and error listeners both
     * dismiss the dialog, so it never stays open after a reply or a failure.
     */
    private void check_location() {
        progress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CHECK_LOCATION, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                progress.dismiss();
                Log.e("check", response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws if "status" is missing or not a boolean; the catch tells the user.
                    boolean success = jsonObject.getBoolean("status");
                    // True opens the address form and hides the result view; false shows the
                    // result view and keeps the user here.
                    if (success) {
                        result.setVisibility(View.GONE);
                        // Passes the place name and coordinates under "area", "latitude" and
                        // "longititude", and copies every extra of the incoming intent on top.
                        Intent addressIntent = new Intent(getApplicationContext(), AddressAddActivity.class);
                        addressIntent.putExtra("area",place_data);
                        addressIntent.putExtra("latitude",latitiude);
                        addressIntent.putExtra("longititude",longititude);
                        // Where the saved address leads: the checkout, or the upload's address list.
                        addressIntent.putExtras(getIntent());
                        startActivity(addressIntent);



                    } else {
                        result.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddadressMap.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(AddadressMap.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form keys are spelled "latitiude" and "longitude", which differ from the
                // intent extra names above.
                Map<String, String> params = new HashMap<>();
                params.put("loc_name", place_data);
                params.put("latitiude", latitiude);
                params.put("longitude", longititude);
                Log.e("params", String.valueOf(params));
                return params;
            }
        };
        // Volley delivers the response on the main thread, so the listeners can update views
        // directly.
        VolleySingleton.getInstance(AddadressMap.this).addToRequestQueue(stringRequest);
    }
}
