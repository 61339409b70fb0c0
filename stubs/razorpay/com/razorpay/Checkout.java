/*
 * Stand-in for Razorpay's Checkout (a billing service is not rebuilt here). It takes no payment:
 * open() answers unpaid through the activity's PaymentResultListener.onPaymentError. Only a test's
 * own call to payNextWith makes the next open() succeed, with that payment id.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {
    private static String nextPaymentId;

    public static void preload(Context context) {
    }

    public void setImage(int image) {
    }

    /**
     * Ignores options, shows no checkout screen and calls the listener at once, unlike Razorpay,
     * which opens its own payment screen first.
     */
    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        String paymentId = nextPaymentId;
        nextPaymentId = null;
        if (paymentId != null) {
            listener.onPaymentSuccess(paymentId);
        } else {
            listener.onPaymentError(0, "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\","
                    + "\"description\":\"Payment not made: this build has no checkout\"}}");
        }
    }

    /** For tests only: the next open() is paid, with this payment id. */
    public static void payNextWith(String paymentId) {
        nextPaymentId = paymentId;
    }
}
