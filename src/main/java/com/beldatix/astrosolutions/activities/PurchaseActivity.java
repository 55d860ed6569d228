/*
 * Lists the packs stored in the local products table and, on a tap, buys the chosen one through
 * Paytm when getIsIndianPack is true and through Razorpay otherwise. The Paytm path first asks the
 * server for an order id and checksum, then hands them to the Paytm service; the Razorpay path
 * opens checkout directly and gets its result through onPaymentSuccess or onPaymentError. Both
 * paths end either in submitTransaction, which reports the payment to the server and stores the
 * new question, photo and free-message counts, or in reportPaymentFailure, which sends the failure
 * to the server and shows a toast. selectedPack carries the chosen pack from the tap to these
 * later callbacks.
 */
package com.beldatix.astrosolutions.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldatix.astrosolutions.AstroApplication;
import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.adapters.PurchaseAdapter;
import com.beldatix.astrosolutions.database.ProductsDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.interfaces.OnItemClickListener;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.model.purchase.PackList;
import com.beldatix.astrosolutions.network.model.purchase.PayTMResponse;
import com.beldatix.astrosolutions.network.model.purchase.PayTMRequest;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PurchaseTransactionResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserTransaction;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Lists the topic packs and buys one through Paytm or Razorpay, then reports the transaction to
 * the server.
 */
public class PurchaseActivity extends BaseActivity implements OnItemClickListener, PaymentResultListener {

    private static final String PAYTM_MERCHANT_ID = "YOUR_PAYTM_MERCHANT_ID";
    private static final String PAYTM_CALLBACK_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";
    private static final String RAZORPAY_KEY_ID = "YOUR_RAZORPAY_KEY_ID";

    /**
     * These channel names mark which gateway a payment went through in every transaction and
     * failure report.
     */
    private static final String CHANNEL_PAYTM = "PAYTM";
    private static final String CHANNEL_RAZORPAY = "RAZORPAY";

    CoordinatorLayout mainCoordinatorLayout;
    RecyclerView recyclerView;
    PurchaseAdapter adapter;
    /**
     * Set on each pack tap and read later by the gateway callbacks, which do not carry the pack
     * themselves; a second tap before a result replaces it.
     */
    PackList selectedPack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        setUpToolbar(getString(R.string.purchase_title));

        mainCoordinatorLayout = findViewById(R.id.mainCoordinatorLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Packs come from the local products table, so this screen makes no network call to build
        // its list.
        ProductsDAO productsDAO = (ProductsDAO) DAOManager.getInstance().getDAO(Table.PRODUCTS_INFO, this);
        adapter = new PurchaseAdapter(this, productsDAO.getAllProducts());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(String menuItemTitle) {
    }

    @Override
    public void onPackItemClicked(PackList packList) {
        // The flag saved in SharedPreferenceUtility picks the gateway: true goes to Paytm, false
        // to Razorpay.
        if (SharedPreferenceUtility.getInstance().getIsIndianPack(this)) {
            onPackPaytmClicked(packList);
        } else {
            onPackRazorPayClicked(packList);
        }
    }

    @Override
    public void onPackPaytmClicked(final PackList packList) {
        selectedPack = packList;
        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {
            return;
        }

        // The server gets the user id and pack id and answers with the order id and checksum that
        // the Paytm order needs; no payment has started yet.
        PayTMRequest request = new PayTMRequest();
        request.setUserId(SharedPreferenceUtility.getInstance().getUserId(this));
        request.setPackId(packList.getId());

        showLoadingView(true);
        UserDataNetworkService.getInstance().getOrderIDAndChecksum(request, new DataResponseListener() {
            @Override
            public void onSuccess(Object response) {
                showLoadingView(false);
                // A null response only hides the loading view, and no payment starts.
                if (response != null) {
                    startPaytmTransaction(packList, (PayTMResponse) response);
                }
            }

            @Override
            public void onfailure(int statusCode, Object response, String message) {
                showLoadingView(false);
                showRequestFailure(statusCode, mainCoordinatorLayout);
            }
        });
    }

    private void startPaytmTransaction(PackList packList, PayTMResponse payTMResponse) {
        // ORDER_ID and CHECKSUMHASH come from the server's answer to getOrderIDAndChecksum, and
        // the same order id is also appended to the callback URL constant.
        HashMap<String, String> params = new HashMap<>();
        params.put("MID", PAYTM_MERCHANT_ID);
        params.put("ORDER_ID", payTMResponse.getOrderId());
        params.put("CUST_ID", SharedPreferenceUtility.getInstance().getUserId(this));
        params.put("INDUSTRY_TYPE_ID", "Retail");
        params.put("CHANNEL_ID", "WAP");
        // The pack amount is turned into text, for example 499 becomes "499".
        params.put("TXN_AMOUNT", "" + packList.getPackAmount());
        params.put("WEBSITE", "DEFAULT");
        params.put("CALLBACK_URL", PAYTM_CALLBACK_URL + payTMResponse.getOrderId());
        params.put("CHECKSUMHASH", payTMResponse.getCksum());

        PaytmPGService service = PaytmPGService.getProductionService();
        service.initialize(new PaytmOrder(params), null);
        service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                // Only a bundle whose STATUS is TXN_SUCCESS counts as paid; its ORDERID and TXNID
                // are sent to the server under the Paytm channel.
                if (bundle != null && "TXN_SUCCESS".equals(bundle.getString("STATUS"))) {
                    submitTransaction(selectedPack, bundle.getString("ORDERID"), bundle.getString("TXNID"), CHANNEL_PAYTM);
                } else {
                    // Any other status is reported with the bundle's RESPCODE and RESPMSG, and a
                    // null bundle is reported with null code and message.
                    reportPaymentFailure(CHANNEL_PAYTM,
                            bundle != null ? bundle.getString("RESPCODE") : null,
                            bundle != null ? bundle.getString("RESPMSG") : null);
                }
            }

            @Override
            public void networkNotAvailable() {
                // Each remaining callback maps to a fixed code, such as NETWORK_NOT_AVAILABLE here
                // or BACK_PRESSED further down, so every way out of the gateway other than success
                // ends in reportPaymentFailure.
                reportPaymentFailure(CHANNEL_PAYTM, "NETWORK_NOT_AVAILABLE", getString(R.string.no_internet));
            }

            @Override
            public void clientAuthenticationFailed(String message) {
                reportPaymentFailure(CHANNEL_PAYTM, "CLIENT_AUTHENTICATION_FAILED", message);
            }

            @Override
            public void someUIErrorOccurred(String message) {
                reportPaymentFailure(CHANNEL_PAYTM, "UI_ERROR", message);
            }

            @Override
            public void onErrorLoadingWebPage(int errorCode, String message, String failingUrl) {
                // The numeric web page error code is sent as text through string concatenation.
                reportPaymentFailure(CHANNEL_PAYTM, "" + errorCode, message);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                reportPaymentFailure(CHANNEL_PAYTM, "BACK_PRESSED", getString(R.string.purchase_cancelled));
            }

            @Override
            public void onTransactionCancel(String message, Bundle bundle) {
                reportPaymentFailure(CHANNEL_PAYTM, "TXN_CANCELLED", message);
            }
        });
    }

    @Override
    public void onPackRazorPayClicked(PackList packList) {
        selectedPack = packList;
        // A null amount is treated as 0 so unboxing cannot throw; a pack of 499 becomes 49900 in
        // the amount option below.
        int amount = packList.getPackAmount() != null ? packList.getPackAmount() : 0;
        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", packList.getPackName());
            options.put("currency", "INR");
            // Razorpay takes the amount in paise.
            options.put("amount", amount * 100);
            // The contact number is prefilled only when one is saved and not empty; otherwise
            // checkout opens without prefill.
            String contact = SharedPreferenceUtility.getInstance().getContactNumber(this);
            if (contact != null && !contact.isEmpty()) {
                JSONObject prefill = new JSONObject();
                prefill.put("contact", contact);
                options.put("prefill", prefill);
            }

            Checkout checkout = new Checkout();
            checkout.setKeyID(RAZORPAY_KEY_ID);
            // The result comes back through onPaymentSuccess or onPaymentError, which this
            // activity implements as the PaymentResultListener.
            checkout.open(this, options);
        } catch (Exception e) {
            // Any exception while building the options or opening checkout, such as a
            // JSONException, is reported as CHECKOUT_ERROR with the exception's message.
            reportPaymentFailure(CHANNEL_RAZORPAY, "CHECKOUT_ERROR", e.getMessage());
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        // Razorpay hands back only a payment id, so the order id is sent as null and the payment
        // id fills the transaction id.
        submitTransaction(selectedPack, null, paymentId, CHANNEL_RAZORPAY);
    }

    @Override
    public void onPaymentError(int code, String response) {
        // The numeric Razorpay code is sent as text, for example 2 becomes "2".
        reportPaymentFailure(CHANNEL_RAZORPAY, "" + code, response);
    }

    private void submitTransaction(final PackList packList, String orderId, String transactionId, final String channel) {
        // When the network check fails, the transaction is not sent and only the snackbar appears.
        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {
            return;
        }

        UserTransaction transaction = new UserTransaction();
        transaction.setUserId(SharedPreferenceUtility.getInstance().getUserId(this));
        // A null pack sends a null pack id instead of throwing.
        transaction.setPackId(packList != null ? packList.getId() : null);
        transaction.setOrderId(orderId);
        transaction.setTransactionId(transactionId);
        transaction.setChannel(channel);
        // Read now: the pack is a Realm object and the amount is needed after the request.
        final String packAmount = packList != null ? "" + packList.getPackAmount() : "";

        showLoadingView(true);
        UserDataNetworkService.getInstance().submitTransactionId(transaction, new DataResponseListener() {
            @Override
            public void onSuccess(Object response) {
                showLoadingView(false);
                // A null result skips the counter updates but still counts as success below.
                PurchaseTransactionResponse result = (PurchaseTransactionResponse) response;
                if (result != null) {
                    // Each count is saved only when the server sent it, so a missing field leaves
                    // the stored value untouched.
                    if (result.getAvailableQuestions() != null) {
                        SharedPreferenceUtility.getInstance().updateAvailableQuestionsCount(PurchaseActivity.this, result.getAvailableQuestions());
                    }
                    if (result.getAvailablePhotoUpload() != null) {
                        SharedPreferenceUtility.getInstance().updateAvailablePhotosCount(PurchaseActivity.this, result.getAvailablePhotoUpload());
                    }
                    if (result.getFreeTextAllowedPerQuestions() != null) {
                        SharedPreferenceUtility.getInstance().updateFreeMessagesCount(PurchaseActivity.this, result.getFreeTextAllowedPerQuestions());
                    }
                }
                // Sent after the counts are stored, using the amount read before the request; a
                // null pack gives an empty amount.
                AstroApplication.sendFirebaseMonetizationEvent(channel, "INR", packAmount);
                Toast.makeText(PurchaseActivity.this, getString(R.string.purchase_payment_successful), Toast.LENGTH_LONG).show();
                // The screen closes only after the server confirmed the transaction; on failure it
                // stays open with the request failure shown.
                finish();
            }

            @Override
            public void onfailure(int statusCode, Object response, String message) {
                showLoadingView(false);
                showRequestFailure(statusCode, mainCoordinatorLayout);
            }
        });
    }

    private void reportPaymentFailure(String channel, String code, String message) {
        // Both listener methods are empty, so the outcome of this report never reaches the user.
        UserDataNetworkService.getInstance().submitErrorOnServer(message, code, channel,
                SharedPreferenceUtility.getInstance().getUserId(this), new DataResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                    }

                    @Override
                    public void onfailure(int statusCode, Object response, String errorMessage) {
                    }
                });
        // The toast is shown at once, without waiting for the report, and puts the gateway's
        // message into the failure text.
        Toast.makeText(this, getString(R.string.purchase_payment_failed, message), Toast.LENGTH_LONG).show();
    }
}
