package com.lorratra.supermarket.Models;

/**
 * The signed-in user as SharedPrefManager stores it: id, name, mobile and referral code.
 */
public class User {
    int id;
    String username;
    String mobile;
    String referal_code;

    public User(int id, String username, String mobile, String referal_code) {
        this.id = id;
        this.username = username;
        this.mobile = mobile;
        this.referal_code = referal_code;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReferal_code() {
        return referal_code;
    }
}
