/*
 * Shows the signed-in user's profile in a form loaded from the server, and lets the name and email
 * be edited and posted back. onCreateView reads the stored user, binds the views, starts
 * getUserprofile and locks the fields with normal(). Tapping the edit icon swaps it for the save
 * button and calls editable(). The save button runs getEditProfile, which checks the form, posts
 * it, and on success saves a rebuilt User through SharedPrefManager and locks the form again. The
 * spinner listeners keep pin and ds_id in step with the chosen pincode and district.
 */
package com.lorratra.supermarket.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.lorratra.supermarket.Models.District;
import com.lorratra.supermarket.Models.Pincode;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.VolleySingleton;
import com.lorratra.supermarket.WebServices.URLs;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Set in onAttach, which the framework calls before onCreateView, so the ProgressDialog,
     * toasts and request queue built later get this context.
     */
    Activity activity;
    Button buttonRegister;
    TextInputEditText editTextName, editTextEmailId, editTextMobileno,editTextContactName,
            editTextHouseName,editTextArea,editTextCity,editTextContactno,editTextland;
    /**
     * Snapshot of the form taken by getEditProfile; getParams reads these fields when Volley
     * builds the request body, so they must be filled before the request is queued.
     */
    String name, email, mobno,housename,area,city,contactno,pin;
    String contactname, landmark,dist,ds_id;
    User user;
    MaterialSpinner spinnerDistrict,spinnerPincode;
    /**
     * user_pin and user_dist hold the pincode and district values from the profile reply, used to
     * preselect the spinners.
     */
    String user_dist="",user_pin="",pincode_="";
    ProgressDialog progress;
    ArrayList<District> districts = new ArrayList<>();
    ArrayList<Pincode> pincodes = new ArrayList<>();
    String district_id="";
    TextView referral_code;
    ProgressBar pro;
    ImageView edit_icon;

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_edit_profile, container, false);
        // The stored user supplies the id sent as user_id in both requests; the form text itself
        // comes from the server reply.
        user = SharedPrefManager.getInstance(getActivity()).getUser();

        editTextName = (TextInputEditText) view.findViewById(R.id.editTextName);
        editTextEmailId = (TextInputEditText) view.findViewById(R.id.editTextEmailId);
        editTextMobileno = (TextInputEditText) view.findViewById(R.id.editTextMobileno);

        editTextContactName = (TextInputEditText) view.findViewById(R.id.editTextContactName);
        editTextHouseName = (TextInputEditText) view.findViewById(R.id.editTextHouseName);
        editTextArea = (TextInputEditText) view.findViewById(R.id.editTextArea);

        editTextCity = (TextInputEditText) view.findViewById(R.id.editTextCity);
        editTextContactno = (TextInputEditText) view.findViewById(R.id.editTextContactno);
        editTextland = (TextInputEditText) view.findViewById(R.id.editTextland);
        edit_icon = (ImageView) view.findViewById(R.id.edit_icon);
        referral_code = (TextView) view.findViewById(R.id.referral_code);
        spinnerPincode =(MaterialSpinner) view.findViewById(R.id.spinnerPincode);
        spinnerDistrict = (MaterialSpinner) view.findViewById(R.id.spinnerDistrict);
        pro = (ProgressBar) view.findViewById(R.id.progress);
        // Built with the attached activity and given a message, but not shown in this class.
        progress = new ProgressDialog(activity);
        progress.setMessage("Loading...");

        // District choices go to this fragment's own onItemSelected, which turns the chosen name
        // into ds_id.
        spinnerDistrict.setOnItemSelectedListener(this);

        spinnerPincode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen pincode is kept as its display text, not as an id.
                pin = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buttonRegister = (Button) view.findViewById(R.id.buttonRegister);

        // The profile load is asynchronous, so normal() runs at once and the fields are already
        // locked when the reply fills them.
        getUserprofile();
        normal();

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEditProfile();
            }
        });

        edit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters editing mode: the icon hides and the save button shows until a save
                // succeeds, when the response handler swaps them back.
                edit_icon.setVisibility(View.GONE);
                buttonRegister.setVisibility(View.VISIBLE);
                editable();
            }
        });
        return view;
    }

    /**
     * Posts user_id to the profile endpoint and fills the form from the "details" object. A false
     * status or a network error hides the save button, so a form that did not load cannot be
     * submitted.
     */
    private void getUserprofile(){
        pro.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_USER_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden on both reply paths, here and in the error listener
                // below.
                pro.setVisibility(View.GONE);
                Log.e("Response",response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing key makes getString throw; the catch below only prints the trace,
                    // leaving the fields set before that key filled and the rest as they were.
                    if (obj.getBoolean("status")){
                        JSONObject profile = obj.getJSONObject("details");
                        editTextName.setText(profile.getString("username"));
                        editTextEmailId.setText(profile.getString("useremail"));
                        editTextMobileno.setText(profile.getString("userphone"));
                        editTextContactName.setText(profile.getString("contactname"));
                        editTextContactno.setText(profile.getString("contactnumber"));
                        editTextHouseName.setText(profile.getString("address_details"));
                        editTextArea.setText(profile.getString("area"));
                        editTextland.setText(profile.getString("landmark"));
                        editTextCity.setText(profile.getString("district"));

                        referral_code.setText(profile.getString("referal_code"));
                        user_pin = profile.getString("pincode");
                        // Matches pincodes by name and selects i + 1, one past the list index; a
                        // match at index 2 selects spinner position 3. Every match is applied, so
                        // the last match wins.
                        for (int i = 0; i < pincodes.size(); i++) {
                            if (pincodes.get(i).getName().equals(user_pin)) {
                                spinnerPincode.setSelection(i + 1);
                            }
                        }
                        user_dist = profile.getString("district");
                        Log.d("ddd",user_dist);
                        if (districts.size()!=0){
                            for (int i = 0; i < districts.size(); i++) {
                                // Districts are matched by id here, while onItemSelected matches
                                // them by name.
                                if (districts.get(i).getId().equals(user_dist)) {
                                    spinnerDistrict.setSelection(i + 1);
                                }
                            }
                        }
                    }else {
                        Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        buttonRegister.setVisibility(View.GONE);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Connection Failed", Toast.LENGTH_SHORT).show();
                buttonRegister.setVisibility(View.GONE);
                pro.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id",String.valueOf(user.getId()));
                return params;
            }
        };
        // 20-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Reads the whole form, then stops at the first empty field among name, email and mobile
     * number, in that order, putting the error and focus on it. Only user_id, name, email and
     * phone are posted; the address fields are read but not sent.
     */
    private void getEditProfile(){
        name = editTextName.getText().toString();
        email = editTextEmailId.getText().toString();
        mobno = editTextMobileno.getText().toString();

        contactname = editTextContactName.getText().toString();
        housename = editTextHouseName.getText().toString();
        area = editTextArea.getText().toString();

        city = editTextCity.getText().toString();
        contactno = editTextContactno.getText().toString();
        landmark = editTextland.getText().toString();


        if (TextUtils.isEmpty(name)) {
            editTextName.setError("name not be null");
            editTextName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(email)) {
            editTextEmailId.setError("email not be null");
            editTextEmailId.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mobno)) {
            editTextMobileno.setError("mobile number not be null");
            editTextMobileno.requestFocus();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, URLs.URL_EDIT_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("status")){
                        Toast.makeText(activity, "Edited successfully", Toast.LENGTH_SHORT).show();

                        // Id and referral code come from the stored user; the name and phone come
                        // from the form, so the stored user follows the edit.
                        User user = new User(SharedPrefManager.getInstance(activity).getUser().getId(),
                                name,
                                mobno,
                                SharedPrefManager.getInstance(getContext()).getUser().getReferal_code());

                        // Storing the rebuilt user lets later reads of SharedPrefManager see the
                        // edited name and phone.
                        SharedPrefManager.getInstance(activity).userLogin(user);

                        edit_icon.setVisibility(View.VISIBLE);
                        buttonRegister.setVisibility(View.GONE);
                        // Locks the fields again once the save has succeeded.
                        normal();

                    }else {
                        // A false status from the edit endpoint is reported as a no-change
                        // message.
                        Toast.makeText(activity, "Make some changes !!", Toast.LENGTH_SHORT).show();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(activity, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id",String.valueOf(user.getId()));
                params.put("name",name);
                params.put("email",email);
                params.put("phone",mobno);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Both helpers map a list to its names in the same order, for use as spinner items; an empty
     * list gives an empty array.
     */
    private String[] getStringArrayDistrict(ArrayList<District> arr) {
        String str[] = new String[arr.size()];
        for (int j = 0; j < arr.size(); j++) {
            str[j] = arr.get(j).getName();
        }
        return str;
    }

    public String[] getStringArrayPincode(ArrayList<Pincode> arrPin) {
        String str[] = new String[arrPin.size()];
        for (int j = 0; j < arrPin.size(); j++) {
            str[j] = arrPin.get(j).getName();
        }
        return str;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The district spinner hands back the display name; the loop turns it into that district's
        // id. If no name matches, ds_id keeps its previous value.
        dist = adapterView.getItemAtPosition(i).toString();
        if (districts.size()!=0){
            for (int j = 0; j < districts.size(); j++) {
                if (districts.get(j).getName().equals(dist)) {
                    ds_id = districts.get(j).getId();
                    Log.d("aaa",ds_id);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Read-only mode disables name, email and mobile number.
     */
    public void normal(){
        editTextName.setEnabled(false);
        editTextEmailId.setEnabled(false);
        editTextMobileno.setEnabled(false);
    }
    /**
     * Only name and email are re-enabled; the mobile number stays disabled, so the phone value
     * posted is the one loaded from the server.
     */
    public void editable(){
        editTextName.setEnabled(true);
        editTextEmailId.setEnabled(true);
    }
}
