// Stand-in for Razorpay's PaymentResultListener: Razorpay's checkout is a payment service that cannot be
// reached here.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
