// Stands in for Razorpay's PaymentResultListener so the app runs here; the callbacks the local
// Checkout reports to (it never reports success on its own).
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
