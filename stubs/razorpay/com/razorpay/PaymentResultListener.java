/*
 * Stand-in for Razorpay's PaymentResultListener (a billing service is not rebuilt here): the
 * activity that opens a Checkout hears the payment's result through it.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String response);
}
