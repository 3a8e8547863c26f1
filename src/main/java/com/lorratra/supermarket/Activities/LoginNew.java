/*
 * Signs in a user whose mobile number arrives in the "mob" extra, using either an OTP or a
 * password. onCreate wires the two mode toggles and the text watchers that enable the continue
 * button. It also starts an asynchronous fetch of the Firebase instance-ID token into
 * pushnotificationToken. Tapping continue calls login_check, which POSTs both field values, the
 * mobile and the token through the shared Volley queue. When the response's "status" is true, the
 * returned user is stored through SharedPrefManager and the task is replaced by HomeActivity.
 */
package com.lorratra.supermarket.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class LoginNew extends AppCompatActivity {

    LinearLayout otp_layout,pass_layout;
    TextView otp_login,pass_login,cont_txt,close;
    ProgressBar login_progress;
    RelativeLayout cont;
    EditText otp,password;
    /**
     * Both start as empty strings so getParams never puts null into the form. mob stays empty when
     * no "mob" extra is passed. The token stays empty if the user taps continue before the
     * Firebase callback runs, or if that callback fails.
     */
    String mob = "",pushnotificationToken = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        otp_layout = findViewById(R.id.otplayout);
        pass_layout = findViewById(R.id.passlayout);

        otp_login = findViewById(R.id.otp_login);
        pass_login = findViewById(R.id.password_login);
        login_progress = findViewById(R.id.login_progress);
        cont_txt = findViewById(R.id.cont_txt);
        cont = findViewById(R.id.cont);
        // Starts disabled; only the text watchers below enable it, once the field being typed in
        // holds at least one character.
        cont.setEnabled(false);
        otp = findViewById(R.id.otp);
        password = findViewById(R.id.password_txt);
        close = findViewById(R.id.close);

        if(getIntent().hasExtra("mob")){mob=getIntent().getStringExtra("mob");}

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed task returns early and leaves pushnotificationToken empty, so a
                        // later login still goes ahead and sends an empty token.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        pushnotificationToken = task.getResult().getToken();
                        Log.e("TOKEN",pushnotificationToken);
                    }
                });

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_check();
            }
        });

        otp_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the password toggle, this one leaves both fields and the button state as
                // they are, so any text already in the password field is still sent.
                otp_layout.setVisibility(View.VISIBLE);
                pass_layout.setVisibility(View.GONE);
            }
        });

        pass_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass_layout.setVisibility(View.VISIBLE);
                otp_layout.setVisibility(View.GONE);
                cont.setEnabled(false);
                // Clearing the OTP field also fires its watcher, which sets the back_new
                // background and disables continue again.
                otp.getText().clear();
            }
        });

        otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emptiness is the only check: one character enables continue, and deleting the
                // last one disables it again.
                if(!otp.getText().toString().isEmpty()){
                    cont.setBackgroundResource(R.drawable.back);
                    cont.setEnabled(true);
                }
                else{
                    cont.setBackgroundResource(R.drawable.back_new);
                    cont.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Mirrors the OTP watcher; both write to the same cont view, so whichever field
                // changed last decides the button state.
                if(!password.getText().toString().isEmpty()){
                    cont.setBackgroundResource(R.drawable.back);
                    cont.setEnabled(true);
                }
                else{
                    cont.setBackgroundResource(R.drawable.back_new);
                    cont.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Swaps the button label for the spinner, then queues the POST. Both callbacks restore the
     * label. The error path shows no message, so a network failure only returns the button to its
     * idle look.
     */
    private void  login_check(){
        login_progress.setVisibility(View.VISIBLE);
        cont_txt.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        login_progress.setVisibility(View.GONE);
                        cont_txt.setVisibility(View.VISIBLE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(obj.getBoolean("status")){

                                // Each key is read with a get method, so a missing one throws
                                // JSONException. The catch below only prints it, leaving the user
                                // on this screen with no message.
                                User user = new User(obj.getInt("user_id"),obj.getString("user_name"),obj.getString("mobile"),obj.getString("referal_code"));
                                SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                                Toast.makeText(LoginNew.this, "Successfully Logged In !!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(LoginNew.this,HomeActivity.class);
                                startActivity(intent);
                                // Finishes this activity and those below it in the task, so
                                // pressing back from HomeActivity does not return to the login
                                // flow.
                                finishAffinity();
                            }else {
                                // Any false status shows the OTP message, whichever mode the user
                                // signed in with.
                                Toast.makeText(LoginNew.this, "OTP Verification failed !!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                login_progress.setVisibility(View.GONE);
                cont_txt.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // Both fields are sent every time, whichever layout is visible. A hidden field is
                // empty only if it was cleared, as the OTP field is when switching to password
                // mode.
                params.put("otp",otp.getText().toString());
                params.put("password",password.getText().toString());
                params.put("mob",mob);
                params.put("token", pushnotificationToken);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
