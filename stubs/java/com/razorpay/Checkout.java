// Stand-in for Razorpay's Checkout: Razorpay's checkout is a payment service that cannot be reached here, so
// open() answers UNPAID: it reports onPaymentError to the activity (a PaymentResultListener) on the main
// thread. Only a test may make it pay: payNextWith(paymentId) makes the next open() report
// onPaymentSuccess(paymentId) instead. Nothing in the app calls payNextWith.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.Locale;

public class Checkout {

    private static final String TAG = "Checkout";
    private static final int PAYMENT_CANCELLED = 0;
    private static final int INVALID_OPTIONS = 3;

    private static String nextPaymentId;

    private String keyId;
    private int imageResource;

    public Checkout() {
    }

    /** Nothing to fetch ahead: the stand-in has no checkout page. */
    public static void preload(Context context) {
    }

    /** For tests only: the next open() reports this payment id as paid. */
    public static synchronized void payNextWith(String paymentId) {
        nextPaymentId = paymentId;
    }

    private static synchronized String takeNextPaymentId() {
        String id = nextPaymentId;
        nextPaymentId = null;
        return id;
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int imageResource) {
        this.imageResource = imageResource;
    }

    public void open(Activity activity, JSONObject options) {
        final String paymentId = takeNextPaymentId();
        if (!(activity instanceof PaymentResultListener)) {
            Log.e(TAG, "the activity does not implement PaymentResultListener; nobody to tell");
            return;
        }
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final int code;
        final String message;
        if (keyId == null || keyId.isEmpty()) {
            code = INVALID_OPTIONS;
            message = "Payment failed: no key id set";
        } else {
            code = PAYMENT_CANCELLED;
            double paise = options == null ? Double.NaN : options.optDouble("amount", Double.NaN);
            message = Double.isNaN(paise)
                    ? "Payment cancelled: online payment is not available"
                    : String.format(Locale.US, "Payment cancelled: online payment of Rs %.2f is not available", paise / 100);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paymentId != null && code == PAYMENT_CANCELLED) {
                listener.onPaymentSuccess(paymentId);
            } else {
                listener.onPaymentError(code, message);
            }
        });
    }
}
