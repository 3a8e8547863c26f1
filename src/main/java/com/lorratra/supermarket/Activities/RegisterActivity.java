/*
 * Registers a new customer from a form with name, email, mobile number, password, OTP and an
 * optional referral code. A tap on the register view checks the fields in a fixed order and stops
 * at the first empty one. When all are filled, it asks the server whether the mobile number is
 * free, and only a true status there starts the registration POST. A successful registration
 * builds a User from the response, stores it through SharedPrefManager, opens HomeActivity and
 * finishes this screen. The push token arrives asynchronously from Firebase and may still be empty
 * when it is sent.
 */
package com.lorratra.supermarket.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    //Defining views
    private EditText editTextName;
    private EditText editTextEmailId;
    private EditText editTextPassword;
    private EditText editTextConfirmPassword;
    private EditText editTextMobileno;
    private AppCompatButton buttonRegister;
    private String username;
    private EditText mobile;
    EditText txt_otp;
    private EditText txt_referal;
    RelativeLayout reg;
    ProgressBar reg_progress;
    TextView reg_txt;
    TextView close;
    /**
     * Copies of the form taken on each register tap. getParams in both requests reads them later.
     */
    String name,otp,mob,mobile_no;
    String password;
    /**
     * pushnotificationToken starts empty and is filled only when the Firebase token task succeeds.
     */
    String confirm_password,pushnotificationToken = "";
    String email_id = "";
    String myotp,myemail;

    ProgressBar progressBar;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextEmailId = (EditText) findViewById(R.id.editTextEmailId);
        txt_referal = (EditText) findViewById(R.id.txt_referal);
        mobile = (EditText) findViewById(R.id.mo);
        reg = (RelativeLayout) findViewById(R.id.regg);
        txt_otp = (EditText) findViewById(R.id.txt_otp);
        reg_progress = (ProgressBar) findViewById(R.id.reg_progress);
        reg_txt = (TextView) findViewById(R.id.reg_txt);
        close = (TextView) findViewById(R.id.close);
        // A caller that passes "otp" also passes "mob", which prefills the mobile field. The user
        // can still edit the field before registering.
        if (getIntent().hasExtra("otp")) {
            otp = getIntent().getStringExtra("otp");
            mobile.setText(getIntent().getStringExtra("mob"));

        }
        //Initializing views
        editTextMobileno = (EditText) findViewById(R.id.editTextMobileno);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        //Adding an listener to button
        reg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        name = editTextName.getText().toString();
                                        email_id = editTextEmailId.getText().toString();
                                        mobile_no = mobile.getText().toString();
                                        password = editTextPassword.getText().toString();
                                        myotp = txt_otp.getText().toString();
                                        myemail = editTextEmailId.getText().toString();
                                        username = name;
                                        // Checks run in this order: name, mobile, password, OTP,
                                        // email. Only the first empty field gets an error and
                                        // focus, and nothing is sent until all five have text.
                                        // Whitespace counts as text, because TextUtils.isEmpty
                                        // only tests for null or zero length.
                                        if (TextUtils.isEmpty(name)) {
                                            editTextName.setError("Please enter your name");
                                            editTextName.requestFocus();

                                        } else if (TextUtils.isEmpty(mobile_no)) {
                                            mobile.setError("Please enter your Mobile No.");
                                            mobile.requestFocus();

                                        } else if (TextUtils.isEmpty(password)) {
                                            editTextPassword.setError("Please enter Password");
                                            editTextPassword.requestFocus();

                                        } else if (TextUtils.isEmpty(myotp)) {
                                            txt_otp.setError("Please enter valid OTP");
                                            txt_otp.requestFocus();

                                        } else if (TextUtils.isEmpty(myemail)) {
                                            editTextEmailId.setError("Please enter valid mail Id");
                                            editTextEmailId.requestFocus();

                                        } else {
                                            // Registration is chained behind the mobile-number
                                            // check, so onRegister runs only from that request's
                                            // success path.
                                            check_mob_no();
                                        }
                                    }
                                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                //firebase push notification token
                 FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {

                        if (task.isSuccessful()) {
                            InstanceIdResult result = task.getResult();
                            pushnotificationToken = result.getToken();
                        }
                    }
                });

    }

    /**
     * Switches the button to its progress state and disables it, so a second tap cannot send
     * another request while this one is pending. Both callbacks restore the button before doing
     * anything else.
     */
    public void onRegister() {
        reg_txt.setVisibility(View.GONE);
        reg_progress.setVisibility(View.VISIBLE);
        reg.setEnabled(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                reg.setEnabled(true);
                reg_txt.setVisibility(View.VISIBLE);
                reg_progress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject obj = new JSONObject(response);
                    Log.e("reg_status",response);

                    // A true status must carry user_id, username, mobile and referal_code. If any
                    // of them is missing, the JSONException is caught and the user stays on this
                    // screen with the button already re-enabled.
                    if (obj.getBoolean("status")) {
                        Toast.makeText(getApplicationContext(), "Registered Successfully", Toast.LENGTH_SHORT).show();

                        //getting the user from the response
                        User user = new User(
                                obj.getInt("user_id"),
                                obj.getString("username"),
                                obj.getString("mobile"),
                                obj.getString("referal_code")
                        );

                        //storing the user in shared preferences
                        SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);

                        //Starting home activity
                        Intent i = new Intent(RegisterActivity.this, HomeActivity.class);
                        // HomeActivity receives the "check" extra as "automatic_check". finish
                        // then removes registration from the back stack.
                        i.putExtra("check","automatic_check");
                        startActivity(i);
                        finish();
                    } else {
                        // A false status carries the server's reason in "message", which is shown
                        // unchanged.
                        String msg = obj.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                reg_txt.setVisibility(View.VISIBLE);
                reg_progress.setVisibility(View.GONE);
                reg.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("name", name);
                params.put("email", email_id);
                params.put("mob", mobile_no);
                params.put("password", password);
                // An empty referral is sent as "0" rather than as an empty value.
                if (txt_referal.getText().toString().isEmpty()) {
                    params.put("referal_code", "0");
                } else {
                    params.put("referal_code", txt_referal.getText().toString());
                }
                params.put("otp", txt_otp.getText().toString());
                // This is empty if the token request has not completed successfully.
                params.put("token",pushnotificationToken);

                return params;
            }
        };


        //Adding request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Asks the server about mobile_no. A true status means the number is not yet registered and
     * leads to onRegister, while false shows the already-registered message. A malformed reply
     * only logs the exception and a network error only shows a toast, so neither goes further.
     */
    private void check_mob_no() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CHECK_MOB_NO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("reg_check", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("status")) {
                        onRegister();
                    } else {
                        Toast.makeText(RegisterActivity.this, "mobile number entered is already registered", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisterActivity.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("phone_no", mobile_no);
                return params;
            }
        };
        VolleySingleton.getInstance(RegisterActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }
}
