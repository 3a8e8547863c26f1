/*
 * Decides where the app opens: a stored login goes straight to the home screen, otherwise the
 * screen asks for a mobile number and posts it to the mobile-exists endpoint. The tap handler
 * checks the input and calls checkMobile, which shows a progress dialog and locks the button. It
 * queues one Volley request whose listeners unlock the screen again and, on a usable reply, open
 * the next activity with the number attached. The mob field carries the number from the tap to the
 * request body.
 */
package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;
import com.lorratra.supermarket.WebServices.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. A signed-in user goes straight to HomeActivity. Otherwise the mobile number is asked
 * for and mobile_exist decides the next screen: LoginNew for a registered number, RegisterActivity
 * for a new one. Either way the server sends an OTP to that number.
 */
public class LoginActivity extends AppCompatActivity {

    EditText mobile;
    Button cont;
    ProgressDialog progressDialog;
    /**
     * Holds the trimmed number from the last accepted tap; getParams reads it when Volley builds
     * the body, and the response listener reads it again for the next screen's "mob" extra.
     */
    String mob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView so a signed-in user never sees the form; the return keeps
        // onCreate from binding views that were never inflated.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        mobile = findViewById(R.id.mobile);
        cont = findViewById(R.id.cont);

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mob = mobile.getText().toString().trim();
                // Trimming first means input of only spaces counts as empty; there is no check on
                // length or digits.
                if (TextUtils.isEmpty(mob)) {
                    mobile.setError("Please enter your Mobile No.");
                    mobile.requestFocus();
                } else {
                    checkMobile();
                }
            }
        });
    }

    private void checkMobile() {
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        // Locked so that repeated taps cannot queue several requests; both the success and the
        // error listener unlock it.
        cont.setEnabled(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_MOBILE_EXISTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        cont.setEnabled(true);
                        try {
                            Log.e("mobile_exist", response);
                            JSONObject obj = new JSONObject(response);
                            Intent intent;
                            // A true status sends the number to the existing-user screen; anything
                            // else sends it to registration.
                            if (obj.getBoolean("status")) {
                                intent = new Intent(LoginActivity.this, LoginNew.class);
                            } else {
                                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                // An OTP from the reply is passed on only on the registration
                                // path, and only when the reply has one.
                                if (obj.has("otp")) {
                                    intent.putExtra("otp", obj.getString("otp"));
                                }
                            }
                            intent.putExtra("mob", mob);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                cont.setEnabled(true);
                Toast.makeText(LoginActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mob", mob);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
