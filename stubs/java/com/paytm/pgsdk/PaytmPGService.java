// Stands in for Paytm's PaytmPGService so the app runs here; no payment page opens and nothing is
// charged: startPaymentTransaction hands the order to the static `outcome` hook, which by default
// reports a TXN_FAILURE response. Only test code may assign another outcome.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class PaytmPGService {

    /** Decides how a started transaction ends. */
    public interface Outcome {
        void deliver(Map<String, String> orderParams, PaytmPaymentTransactionCallback callback);
    }

    /** The default: posts onTransactionResponse with STATUS=TXN_FAILURE to the main looper. */
    public static final Outcome UNPAID = (params, callback) -> {
        Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "227");
        response.putString("RESPMSG", "no payment service is reachable");
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onTransactionResponse(response));
    };

    public static Outcome outcome = UNPAID;

    private final boolean staging;
    private PaytmOrder order;

    private PaytmPGService(boolean staging) {
        this.staging = staging;
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService(true);
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService(false);
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order == null || order.getRequestParamMap() == null
                ? Collections.emptyMap() : order.getRequestParamMap();
        Log.i("PaytmPGService", "startPaymentTransaction " + (staging ? "staging" : "production")
                + " order " + params.get("ORDER_ID"));
        outcome.deliver(params, callback);
    }
}
