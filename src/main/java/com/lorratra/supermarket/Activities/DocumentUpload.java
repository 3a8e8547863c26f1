package com.lorratra.supermarket.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.R;
import com.lorratra.supermarket.WebServices.URLs;
import com.lorratra.supermarket.WebServices.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start of an order sent as a picture of a list: the user chooses its type and its store and
 * picks the picture, which is stored Base64 through SharedPrefManager.UploadImage, where
 * AddressConfirm reads it. Continue opens AddressConfirm with from_upload, type_id and store_id.
 */
public class DocumentUpload extends AppCompatActivity {
    private static final int PICK_IMAGE = 1;
    MaterialSpinner spinnerType, spinnerStore;
    ImageView picture;
    Button choose_picture, upload_continue;
    ProgressDialog progress;
    ArrayList<String> type_ids = new ArrayList<>(), type_names = new ArrayList<>();
    ArrayList<String> store_ids = new ArrayList<>(), store_names = new ArrayList<>();
    boolean picked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_upload);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Upload order");
        spinnerType = findViewById(R.id.spinnerType);
        spinnerStore = findViewById(R.id.spinnerStore);
        picture = findViewById(R.id.picture);
        choose_picture = findViewById(R.id.choose_picture);
        upload_continue = findViewById(R.id.upload_continue);
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.show();
        get_list(URLs.URL_GET_ORDER_TYPE, "order_types", "type_id", "type_name", type_ids, type_names, spinnerType);
        get_list(URLs.URL_GET_STORES, "stores", "store_id", "store_name", store_ids, store_names, spinnerStore);

        choose_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        upload_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 of a MaterialSpinner is its hint, so item i is at position i + 1.
                int type = spinnerType.getSelectedItemPosition();
                int store = spinnerStore.getSelectedItemPosition();
                if (type < 1) {
                    Toast.makeText(DocumentUpload.this, "Please choose an order type", Toast.LENGTH_SHORT).show();
                } else if (store < 1) {
                    Toast.makeText(DocumentUpload.this, "Please choose a store", Toast.LENGTH_SHORT).show();
                } else if (!picked) {
                    Toast.makeText(DocumentUpload.this, "Please choose a picture", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(DocumentUpload.this, AddressConfirm.class);
                    intent.putExtra("from_upload", true);
                    intent.putExtra("type_id", type_ids.get(type - 1));
                    intent.putExtra("store_id", store_ids.get(store - 1));
                    startActivity(intent);
                }
            }
        });
    }

    /** Fills ids and names from the reply's array under key, and the spinner with the names. */
    private void get_list(String url, final String key, final String id_key, final String name_key,
                          final ArrayList<String> ids, final ArrayList<String> names, final MaterialSpinner spinner) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            Log.e(key, response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray(key);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    ids.add(item.getString(id_key));
                                    names.add(item.getString(name_key));
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(DocumentUpload.this, R.layout.spinner_item_small, names);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(adapter);
                            } else {
                                Toast.makeText(DocumentUpload.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(DocumentUpload.this, "Connection Failed", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /** The picked picture: its bytes, read through the content resolver, are stored Base64. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            SharedPrefManager.getInstance(this).UploadImage(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            picked = true;
            picture.setImageURI(data.getData());
        } catch (IOException e) {
            Toast.makeText(this, "Sorry, the picture could not be read", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
