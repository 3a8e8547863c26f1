/*
 * Edits one saved delivery address, picked by the address_id extra, on a map screen. Startup is a
 * chain. get_google_key fetches a Places API key from the server, initializes Places and the
 * autocomplete fragment, and only then requests the map. onMapReady then calls get_address to fill
 * the form and marker from the stored record. The coordinates live in the shared latitiude and
 * longititude strings, which the loaded record, a map tap or an autocomplete pick can overwrite,
 * and addAddress posts whichever was set last. addAddress checks the four fields locally before
 * sending the update and closes the screen on success.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressMap extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMapClickListener {
    ProgressDialog progressDialog;
    EditText pincode,landmark,address;
    TextView google_location;
    TextView place_add;
    ImageView map_image;
    TextView result;
    ProgressDialog progress;
    /**
     * Marker placed by a map tap. When it is null, the next tap clears the map and creates one,
     * and later taps just move it. It is reset to null when a place is picked because map.clear()
     * removes it from the map.
     */
    Marker now;
    TextView placename;
    Button add_address;
    SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Name of the last autocomplete pick, empty until then. check_location sends it as loc_name
     * and forwards it as the area extra.
     */
    String place_data = "";
    /**
     * Kept as strings because they go straight into request parameters and intent extras. They are
     * null until get_address, a tap or a pick sets them.
     */
    String latitiude;
    String longititude;
    /**
     * address_id identifies the record for both the load and the update request. apiKey holds the
     * key returned by get_google_key.
     */
    String address_id,apiKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address_map);
        // The launching intent must carry extras; address_id is read from them.
        address_id = getIntent().getExtras().getString("address_id");
        progressDialog = new ProgressDialog(EditAddressMap.this);
        progressDialog.setMessage("Please Wait...");
        address = findViewById(R.id.address);
        landmark = findViewById(R.id.landmark);
        pincode = findViewById(R.id.pincode);
        google_location = findViewById(R.id.google_location);
        add_address = findViewById(R.id.add_address);
        place_add = findViewById(R.id.place_add);
        map_image = findViewById(R.id.img);
        // get_google_key replaces this dialog a few lines later, so the dialog that addAddress and
        // check_location later show reads Please Wait..., not Checking...
        progress = new ProgressDialog(EditAddressMap.this);
        progress.setMessage("Checking..");
        placename = findViewById(R.id.place);
        result = findViewById(R.id.result);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        // Everything map-related starts here. The map is requested only after the key arrives, so
        // map stays null until onMapReady.
        get_google_key();


        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress();
            }
        });

    }


    private void add_marker() {
        LatLng latLng = new LatLng(10.1926394, 76.3869289);
        map.addMarker(new MarkerOptions().position(latLng).title("Marker in Sydney"));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before get_address runs, because that response handler draws the saved marker on
        // this map.
        map = googleMap;
        get_address();
        // Taps go to this class's onMapClick until an autocomplete pick installs its own listener.
        map.setOnMapClickListener(this);

    }


    private void get_address() {
        Log.e("get_add","1");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_ADDERSS_PARTICULAR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("edit_address", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("address ");
                        // Every entry writes the same fields, so if several entries come back the
                        // last one wins.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            address.setText(jsonObject1.getString("address_details"));
                            pincode.setText(jsonObject1.getString("pincode"));
                            landmark.setText(jsonObject1.getString("landmark_details"));
                            // A marker is drawn, and the camera moved to zoom level 10, only when
                            // both stored coordinates are non-empty.
                            if (!jsonObject1.getString("latitude").isEmpty() && !jsonObject1.getString("longitude").isEmpty()) {
                                double lat = Double.parseDouble(jsonObject1.getString("latitude"));
                                double lng = Double.parseDouble(jsonObject1.getString("longitude"));
                                LatLng latLng = new LatLng(lat, lng);
                                map.addMarker(new MarkerOptions().position(latLng).title("Item Delivered here"));
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
                            }
                            // The stored coordinates are copied into the shared fields even when
                            // empty, so an address submitted without a new tap or pick keeps its
                            // original values.
                            longititude = "";
                            latitiude = "";
                            longititude = jsonObject1.getString("longitude");
                            latitiude = jsonObject1.getString("latitude");
                            // A non-empty location reveals the map image and the location rows,
                            // filled from location and landmark. Otherwise those views keep their
                            // layout visibility.
                            if (!jsonObject1.getString("location").isEmpty()) {
                                map_image.setVisibility(View.VISIBLE);
                                google_location.setVisibility(View.VISIBLE);
                                place_add.setVisibility(View.VISIBLE);
                                google_location.setText(jsonObject1.getString("location"));
                                place_add.setText(jsonObject1.getString("landmark"));


                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditAddressMap.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The update is tied to the user saved by SharedPrefManager together with the
                // address_id from the intent.
                params.put("user_id", String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getUser().getId()));
                params.put("address_id", address_id);
                return params;
            }

        };

        VolleySingleton.getInstance(EditAddressMap.this).addToRequestQueue(stringRequest);
    }


    /**
     * Asks the server whether the picked place and coordinates are accepted. On status true it
     * forwards place_data and the coordinates to AddressAddActivity; otherwise it shows the result
     * message.
     */
    private void check_location() {
        progress.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_CHECK_LOCATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.e("check", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        result.setVisibility(View.GONE);
                        Intent intent = new Intent(getApplicationContext(), AddressAddActivity.class);
                        intent.putExtra("area", place_data);
                        intent.putExtra("latitude", latitiude);
                        intent.putExtra("longititude", longititude);
                        startActivity(intent);
                    } else {
                        result.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> cityparams = new HashMap<>();
                cityparams.put("loc_name", place_data);
                cityparams.put("latitiude", latitiude);
                cityparams.put("longitude", longititude);
                Log.e("params", String.valueOf(cityparams));
                return cityparams;
            }
        };
        VolleySingleton.getInstance(EditAddressMap.this).addToRequestQueue(request);
    }


    private void addAddress() {
        // The checks run in this order and stop at the first empty field, so only one error shows
        // at a time. google_location is a TextView, which also supports setError.
        if (google_location.getText().toString().isEmpty()) {
            google_location.setError("Please enter a location");
            google_location.requestFocus();
            return;
        }
        if (address.getText().toString().isEmpty()) {
            address.setError("Please enter address");
            address.requestFocus();
            return;
        }
        if (landmark.getText().toString().isEmpty()) {
            landmark.setError("Please enter land mark");
            landmark.requestFocus();
            return;
        }
        if (pincode.getText().toString().isEmpty()) {
            pincode.setError("Please enter Pincode");
            pincode.requestFocus();
            return;
        }
        // Shows the dialog created in get_google_key, not the one built in onCreate.
        progress.show();

        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_EDIT_ADDERSS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    Log.e("edit_address", response);
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        // On status false, result is shown instead and the screen stays open so
                        // the entry can be corrected.
                        result.setVisibility(View.GONE);
                        Toast.makeText(EditAddressMap.this, "Updated successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        result.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditAddressMap.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                progress.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> cityparams = new HashMap<>();
                cityparams.put("user_id", String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getUser().getId()));
                cityparams.put("location", google_location.getText().toString());
                // The full address text shown under the place name. It comes either from the
                // loaded landmark value or from the address of an autocomplete pick.
                cityparams.put("location_address", place_add.getText().toString());
                cityparams.put("address_details", address.getText().toString());
                cityparams.put("pincode", pincode.getText().toString());
                cityparams.put("landmark_details", landmark.getText().toString());
                // The coordinates set last are sent, whether they came from the loaded record, a
                // tap or a pick.
                cityparams.put("latitude", latitiude);
                cityparams.put("longitude", longititude);
                cityparams.put("address_id", address_id);
                Log.e("edit_params", String.valueOf(cityparams));
                return cityparams;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(EditAddressMap.this).addToRequestQueue(request);

    }

    @Override
    public void onMapClick(LatLng point) {
        // The first tap after loading or after a pick clears the map, removing the loaded or
        // geocoded marker, and adds one new marker with a camera move. Later taps only move that
        // marker and leave the camera where it is.
        if (now == null) {
            map.clear();
            now = map.addMarker(new MarkerOptions().position(point));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
            String name = now.getTitle();
        } else {
            now.setPosition(point);
        }
        // For example, a tap at (12.5, 77.25) sets latitiude to "12.5" and longititude to "77.25"
        // through String.valueOf.
        latitiude = String.valueOf(point.latitude);
        longititude = String.valueOf(point.longitude);
        Log.e("latitude_new", latitiude);
        Log.e("long_new", longititude);
    }

    private void get_google_key() {
        // Replaces the dialog built in onCreate. From here on the progress field is this Please
        // Wait... dialog.
        progress = new ProgressDialog(this);
        progress.setMessage("Please Wait...");
        progress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_GET_GOOGLE_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Places is set up and the map requested only on status true.
                            // Otherwise the map never loads and get_address never runs.
                            if (jsonObject.getBoolean("status")) {
                                apiKey = jsonObject.getString("api_key");
                               // Skipped when Places is already initialized in this process, so a
                               // different key returned later is not applied.
                               if (!Places.isInitialized()) {
                                    Places.initialize(getApplicationContext(), apiKey);
                                }
                               Places.createClient(EditAddressMap.this);

                                AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                                        getSupportFragmentManager().findFragmentById(R.id.sv_location);


                                // Specify the types of place data to return.
                                autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID,Place.Field.NAME, Place.Field.ADDRESS));


                                // Set up a PlaceSelectionListener to handle the response.
                                autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                                    @Override
                                    public void onPlaceSelected(Place place) {
                                        // Clearing the map removes the tap marker too, so now is
                                        // reset and the next tap creates a fresh marker.
                                        map.clear();
                                        now = null;
                                        result.setVisibility(View.GONE);
                                        map_image.setVisibility(View.VISIBLE);
                                        google_location.setVisibility(View.VISIBLE);
                                        place_add.setVisibility(View.VISIBLE);
                                        google_location.setText(place.getName());
                                        // place_data takes the place name, which check_location
                                        // later sends as loc_name.
                                        place_data = place.getName();
                                        place_add.setText(place.getAddress());


                                        // The address text is geocoded to at most one result. An
                                        // IOException or an empty result returns early, leaving
                                        // the previous coordinates in place even though the name
                                        // and address fields have already changed.
                                        String location = place.getAddress();
                                        if (location != null && !location.equals("")) {
                                            Geocoder geocoder = new Geocoder(EditAddressMap.this);
                                            List<Address> addressList = null;
                                            try {
                                                addressList = geocoder.getFromLocationName(location, 1);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            if (addressList == null || addressList.isEmpty()) {
                                                return;
                                            }

                                            Address address1 = addressList.get(0);
                                            longititude = "";
                                            latitiude = "";
                                            // The geocoded position replaces any loaded or tapped
                                            // coordinates.
                                            latitiude = String.valueOf(address1.getLatitude());
                                            longititude = String.valueOf(address1.getLongitude());
                                            LatLng latLng = new LatLng(address1.getLatitude(), address1.getLongitude());
                                            map.addMarker(new MarkerOptions().position(latLng).title(location));
                                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
                                            // This replaces the activity's onMapClick from now on.
                                            // Every later tap clears the map and adds a new marker
                                            // instead of moving the existing one.
                                            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                                @Override
                                                public void onMapClick(LatLng point) {
                                                    map.clear();
                                                    now = map.addMarker(new MarkerOptions().position(point));
                                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
                                                    String latLang = String.valueOf(now.getPosition());
                                                    String arr[] = latLang.split(",");
                                                    String name = now.getTitle();
                                                    // Tap coordinates overwrite the geocoded ones, so a
                                                    // tap after a pick refines the position that
                                                    // addAddress sends.
                                                    latitiude = String.valueOf(point.latitude);
                                                    longititude = String.valueOf(point.longitude);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(Status status) {
                                        Log.e("error", String.valueOf(status));
                                    }
                                });

                                // The map is requested only now, once Places and the autocomplete
                                // are ready; onMapReady then loads the saved address.
                                mapFragment.getMapAsync(EditAddressMap.this);


                            } else {
                                Toast.makeText(EditAddressMap.this, "Sorry This Service Not Available Right Now!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the dialog closes but nothing else starts, so the map is never
                // requested.
                progress.dismiss();
                Log.e("Volley_error", String.valueOf(error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The key request sends no parameters.
                Map<String, String> params = new HashMap<>();


                return params;
            }
        };
        // Uses a 20000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(EditAddressMap.this).addToRequestQueue(stringRequest);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }
}
