/*
 * Persists the logged-in user, the chosen shop, the selected state and an uploaded image value in
 * four separate private SharedPreferences files, and rebuilds model objects from them. One lazily
 * created instance keeps the Context it was first given, and each read or write opens the relevant
 * file through that Context. Writes use apply, which updates memory at once and writes to disk in
 * the background. Login and shop presence are judged by whether the username and location keys
 * hold a value, and logout wipes the user and shop files before going back to the login screen.
 */
package com.lorratra.supermarket.Models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorratra.supermarket.Activities.LoginActivity;

public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "supermarketsharedpref";
    private static final String SHARED_PREF_NAME_SHOP = "supershop";
    private static final String SHARED_PREF_NAME_STATE = "state";
    private static final String KEY_USERNAME = "keyusername";
    private static final String KEY_ID = "keyid";
    private static final String MOBILE = "mobile";
    private static final String REFERRAL_CODE = "referralcode";
    private static final String LOCATION = "location";
    private static final String SHOP_NAME = "shopname";
    private static final String SHOP_PHONE = "shopphone";
    private static final String STATE_ID = "stateid";
    private static final String PURCHASE_LIMIT = "purchase_limit";
    private static final String SHOP_IMG1 = "image1";
    private static final String SHOP_IMG2 = "image2";
    private static final String FREE_DELIVERY_AMOUNT = "free_delivery_limit";
    private static final String DELIVERY_CHARGE = "deliverycharge";
    private static final String BELOW_PURCHASE_AMOUNT_DELIVERY_CHARGE = "below_purchase";
    private static final String SHARED_PREF_UPLOAD_IMAGE = "uploadimage";
    private static final String UPLOAD_IMAGE = "image";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";


    /**
     * Static, so the Context passed to the first getInstance call is kept for the life of the
     * process and later contexts are ignored.
     */
    private static SharedPrefManager mInstance;
    private static Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so two threads cannot both see null and create separate instances.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Stores id, username, mobile and referral code in the user file; isLoggedIn later tests the
     * username.
     */
    public void userLogin(User user) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_ID, user.getId());
        editor.putString(KEY_USERNAME, user.getUsername());
        editor.putString(MOBILE, user.getMobile());
        editor.putString(REFERRAL_CODE, user.getReferal_code());
        editor.apply();
    }

    /**
     * Writes eleven shop values into the shop file; the location written here is the key that
     * isStoredStoreID and isshopId check.
     */
    public void shopDetails(Shop_Details shop_details) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_SHOP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOCATION, shop_details.getLocation());
        editor.putString(SHOP_NAME, shop_details.getShop_name());
        editor.putString(SHOP_PHONE, shop_details.getShop_phone());
        editor.putString(PURCHASE_LIMIT, shop_details.getPurchase_limit());
        editor.putString(SHOP_IMG1, shop_details.getShop_image1());
        editor.putString(SHOP_IMG2, shop_details.getShop_image2());
        editor.putString(FREE_DELIVERY_AMOUNT, shop_details.getFree_delivery_amount());
        editor.putString(DELIVERY_CHARGE, shop_details.getDelivery_charge());
        editor.putString(BELOW_PURCHASE_AMOUNT_DELIVERY_CHARGE, shop_details.getBelow_purchse_amount_delivery_charge());
        editor.putString(LONGITUDE, shop_details.getLongitude());
        editor.putString(LATITUDE, shop_details.getLatitude());
        editor.apply();
    }

    public void UploadImage(String upload_image) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_UPLOAD_IMAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(UPLOAD_IMAGE, upload_image);
        editor.apply();
    }

    /**
     * Updates only the shop name in the same shop file and leaves location and the other shop keys
     * as they were, so on its own it does not make isStoredStoreID return true.
     */
    public void ShopDetails(ShopsModel shop_details) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_SHOP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHOP_NAME, shop_details.getName());
        editor.apply();
    }

    /**
     * Keeps only the state id, in its own file, which logout does not clear.
     */
    public void stateSelection(StateSelection state) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(STATE_ID, state.getStateid());
        editor.apply();
    }

    /**
     * True once a username has been stored; getString returns the null default when the key is
     * missing.
     */
    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USERNAME, null) != null;
    }

    /**
     * Tests the same location key as isshopId, so the two always agree.
     */
    public boolean isStoredStoreID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_SHOP, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LOCATION, null) != null;
    }
    public boolean isshopId() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_SHOP, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LOCATION, null) != null;
    }
    /**
     * Missing values come back as -1 for the id and null for the strings, so a read after logout
     * still yields a User object.
     */
    public User getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return new User(sharedPreferences.getInt(KEY_ID, -1),
                sharedPreferences.getString(KEY_USERNAME, null),
                sharedPreferences.getString(MOBILE, null),
                sharedPreferences.getString(REFERRAL_CODE, null)

        );
    }

    public StateSelection getState() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_STATE, Context.MODE_PRIVATE);
        return new StateSelection(
                sharedPreferences.getString(STATE_ID, null)
        );
    }

    /**
     * Reads each shop key with a null default, passing latitude before longitude; this order must
     * match the parameter order of the Shop_Details constructor.
     */
    public Shop_Details getshop_details() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_SHOP, Context.MODE_PRIVATE);
        return new Shop_Details(

                sharedPreferences.getString(LOCATION, null),
                sharedPreferences.getString(SHOP_NAME, null),
                sharedPreferences.getString(SHOP_PHONE, null),
                sharedPreferences.getString(PURCHASE_LIMIT, null),
                sharedPreferences.getString(SHOP_IMG1, null),
                sharedPreferences.getString(SHOP_IMG2, null),
                sharedPreferences.getString(FREE_DELIVERY_AMOUNT, null),
                sharedPreferences.getString(DELIVERY_CHARGE, null),
                sharedPreferences.getString(BELOW_PURCHASE_AMOUNT_DELIVERY_CHARGE, null),
                sharedPreferences.getString(LATITUDE, null),
                sharedPreferences.getString(LONGITUDE, null)
        );
    }

    /**
     * Returns the stored image value, or null if none has been stored.
     */
    public String uploadImage() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_UPLOAD_IMAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(UPLOAD_IMAGE, null);

    }

    /**
     * Clears the user and shop files but leaves the state and upload-image files intact, then
     * starts LoginActivity.
     */
    public void logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        SharedPreferences sharedPreferen = mCtx.getSharedPreferences(SHARED_PREF_NAME_SHOP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = sharedPreferen.edit();
        edi.clear();
        edi.apply();

        Intent intent = new Intent(mCtx, LoginActivity.class);
        // NEW_TASK is required to start an activity from a non-Activity Context, and together with
        // CLEAR_TASK it removes the existing back stack, so Back cannot return to the logged-in
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCtx.startActivity(intent);

    }

    /**
     * Empties the whole shop file, after which isStoredStoreID returns false.
     */
    public void clearShop() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_SHOP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Empties the state file, so getState then builds a StateSelection from a null id.
     */
    public void Clearstate() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
