// Stands in for Razorpay's Checkout so the app runs here; no payment page opens and nothing is
// charged: open() hands the request to the static `outcome` hook, which by default reports
// PAYMENT_CANCELED to the activity. Only test code may assign another outcome.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Checkout {
    public static final int NETWORK_ERROR = 0;
    public static final int INVALID_OPTIONS = 1;
    public static final int PAYMENT_CANCELED = 2;

    /** Decides how an opened checkout ends. */
    public interface Outcome {
        void deliver(Activity activity, JSONObject options);
    }

    /** The default: posts onPaymentError(PAYMENT_CANCELED, ...) to the main looper; never paid. */
    public static final Outcome UNPAID = (activity, options) ->
            new Handler(Looper.getMainLooper()).post(() -> {
                if (activity instanceof PaymentResultListener) {
                    ((PaymentResultListener) activity).onPaymentError(PAYMENT_CANCELED,
                            "no payment service is reachable");
                } else {
                    Log.w("Checkout", "activity does not implement PaymentResultListener");
                }
            });

    public static Outcome outcome = UNPAID;

    private String keyId;
    private int image;

    public Checkout() {
    }

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) {
        Log.i("Checkout", "open");
        outcome.deliver(activity, options);
    }
}
