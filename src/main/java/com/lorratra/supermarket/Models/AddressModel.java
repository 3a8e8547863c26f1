/*
 * Plain data holder for one address row: package-private fields read and written through one-line
 * getters and setters, plus a checked flag a list can toggle to mark selection. No method
 * validates, copies or combines values, so each field reads back exactly what was last stored, and
 * a field stays at its default until a caller or code in this package assigns it.
 */
package com.lorratra.supermarket.Models;

/**
 * One saved delivery address. AddressConfirm fills addressid, location, location_address,
 * landmark, landmark_details and pincode; housedetails, area, district, contactname and
 * contactnumber are only read (by the profile-style address rows) and stay null.
 */
public class AddressModel {
    String addressid;
    String location;
    String location_address;
    String landmark;
    String landmark_details;
    String pincode;

    /**
     * These five fields have getters but no setters in this class, so they are null unless code in
     * this package assigns them directly.
     */
    String housedetails;
    String area;
    String district;
    String contactname;
    String contactnumber;

    /**
     * Whether this row's radio button is the selected one.
     */
    boolean checked;

    public AddressModel() {
    }

    public String getAddressid() {
        return addressid;
    }

    public void setAddressid(String addressid) {
        this.addressid = addressid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLandmark_details() {
        return landmark_details;
    }

    public void setLandmark_details(String landmark_details) {
        this.landmark_details = landmark_details;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getHousedetails() {
        return housedetails;
    }

    public String getArea() {
        return area;
    }

    public String getDistrict() {
        return district;
    }

    public String getContactname() {
        return contactname;
    }

    public String getContactnumber() {
        return contactnumber;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only this object's flag changes; clearing the flag on other rows is left to the caller.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
