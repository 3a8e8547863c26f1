package com.lorratra.supermarket.Models;

/**
 * The user's coupon counts: received, redeemed and remaining, with the server's message.
 */
public class CouponModel {
    int received_coupon;
    int redeemed_coupon;
    int remaining_coupon;
    String message;

    public CouponModel(int received_coupon, int redeemed_coupon, int remaining_coupon, String message) {
        this.received_coupon = received_coupon;
        this.redeemed_coupon = redeemed_coupon;
        this.remaining_coupon = remaining_coupon;
        this.message = message;
    }

    /**
     * How many coupons have been used: the redeemed count.
     */
    public int getUsed() {
        return redeemed_coupon;
    }
}
