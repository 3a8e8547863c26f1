package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;
import com.lorratra.supermarket.WebServices.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new delivery address. From the map screens it gets the picked place as area, latitude and
 * longititude (sic); from ConfirmOrderActivity it gets nothing and the coordinates go out empty.
 * Once saved, the user is on a fresh checkout, or with from_upload on a fresh AddressConfirm for
 * the upload; the screens that led here are cleared above it.
 */
public class AddressAddActivity extends AppCompatActivity {
    EditText location, address_details, landmark_details, pincode;
    Button add_address;
    ProgressDialog progressDialog;
    User user;
    String latitude = "", longitude = "";
    String location_txt, address_txt, landmark_txt, pincode_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Add Address");
        user = SharedPrefManager.getInstance(this).getUser();

        location = findViewById(R.id.location);
        address_details = findViewById(R.id.address_details);
        landmark_details = findViewById(R.id.landmark_details);
        pincode = findViewById(R.id.pincode);
        add_address = findViewById(R.id.add_address);

        if (getIntent().hasExtra("area")) {
            location.setText(getIntent().getStringExtra("area"));
        }
        if (getIntent().getStringExtra("latitude") != null) {
            latitude = getIntent().getStringExtra("latitude");
        }
        if (getIntent().getStringExtra("longititude") != null) {
            longitude = getIntent().getStringExtra("longititude");
        }

        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location_txt = location.getText().toString().trim();
                address_txt = address_details.getText().toString().trim();
                landmark_txt = landmark_details.getText().toString().trim();
                pincode_txt = pincode.getText().toString().trim();
                if (TextUtils.isEmpty(location_txt)) {
                    location.setError("Please enter the location");
                    location.requestFocus();
                } else if (TextUtils.isEmpty(address_txt)) {
                    address_details.setError("Please enter the address");
                    address_details.requestFocus();
                } else if (TextUtils.isEmpty(landmark_txt)) {
                    landmark_details.setError("Please enter a landmark");
                    landmark_details.requestFocus();
                } else if (TextUtils.isEmpty(pincode_txt)) {
                    pincode.setError("Please enter the pincode");
                    pincode.requestFocus();
                } else {
                    addAddress();
                }
            }
        });
    }

    private void addAddress() {
        progressDialog = new ProgressDialog(AddressAddActivity.this);
        progressDialog.setMessage("Saving address..");
        progressDialog.show();
        add_address.setEnabled(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_ADD_ADDERSS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        add_address.setEnabled(true);
                        try {
                            Log.e("add_address", response);
                            JSONObject obj = new JSONObject(response);
                            String message = obj.optString("message");
                            if (obj.getBoolean("status")) {
                                Toast.makeText(AddressAddActivity.this,
                                        TextUtils.isEmpty(message) ? "Address added" : message, Toast.LENGTH_SHORT).show();
                                Intent back = new Intent(AddressAddActivity.this, getIntent().getBooleanExtra("from_upload", false)
                                        ? AddressConfirm.class : ConfirmOrderActivity.class);
                                back.putExtras(getIntent());
                                back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(back);
                                finish();
                            } else {
                                Toast.makeText(AddressAddActivity.this,
                                        TextUtils.isEmpty(message) ? "Address not added" : message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                add_address.setEnabled(true);
                Toast.makeText(AddressAddActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user.getId()));
                params.put("location", location_txt);
                params.put("address_details", address_txt);
                params.put("landmark_details", landmark_txt);
                params.put("pincode", pincode_txt);
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                Log.e("address_params", String.valueOf(params));
                return params;
            }
        };
        // No retry, so one tap never saves the address twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
