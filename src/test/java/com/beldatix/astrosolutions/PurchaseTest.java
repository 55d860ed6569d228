/*
 * Buys packs from the purchase screen through stubbed Paytm and Razorpay SDKs, whose static
 * `outcome` fields decide each payment's result, then checks the stub server's state and the saved
 * preferences. The @After resets both outcomes to unpaid so that a paid outcome set in one test
 * does not carry into the next. The class also holds helpers that HistoryTest reuses. `launcher`
 * creates a server user and waits for the launcher's sync, `post` sends JSON to the API, `drawer`
 * taps a menu item and returns the started intent, and `row` lays out a list so that a row's view
 * exists.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.activities.PurchaseActivity;
import com.beldatix.astrosolutions.database.ProductsDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void unpaid() {
        Checkout.outcome = Checkout.UNPAID;
        PaytmPGService.outcome = PaytmPGService.UNPAID;
    }

    @Test
    public void unpaidPaytmReportsTheFailureAndCreditsNothing() {
        ApiStubServer server = TestSupport.startServer();
        // With an Indian profile, tapping the pack title pays through Paytm, as the recorded error
        // channel shows.
        PurchaseActivity purchase = open(launcher(server, "{fullName:'Asha',country:'India'}"));
        row(purchase, 0).findViewById(R.id.packTitle).performClick();
        TestSupport.idleUntil(() -> server.state().getAsJsonArray("paymentErrors").size() == 1);
        JsonObject state = server.state();
        // The checksum request proves the app started the Paytm flow before the stub SDK reported
        // no payment.
        assertTrue(state.get("requests").toString().contains("POST /api/v2.0/payment/cksum"));
        assertEquals("PAYTM", state.getAsJsonArray("paymentErrors").get(0).getAsJsonObject().get("channel").getAsString());
        JsonObject payment = state.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("FAILURE", payment.get("status").getAsString());
        // The user started with one available question, and the failed payment leaves it
        // unchanged.
        assertEquals(1, user(server).get("availableQuestions").getAsInt());
        assertEquals("Payment failed: no payment service is reachable", ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    @Test
    public void profileFirstThenPacksRouteByCountryFlag() {
        ApiStubServer server = TestSupport.startServer();
        // The profile has a country but no full name, so the drawer refuses to open the purchase
        // screen.
        NavigationAstroActivity launcher = launcher(server, "{country:'United States'}");
        drawer(launcher, R.id.puchase_topics);
        // No activity is started; instead a dialog asks for the profile, and the United States
        // country leaves the Indian pack flag off.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("fill in your profile information first"));
        assertFalse(SharedPreferenceUtility.getInstance().getIsIndianPack(launcher));

        // Saving a full name locally is enough for the next drawer tap to open the purchase
        // screen.
        SharedPreferenceUtility.getInstance().updateFullName(launcher, "Sam");
        PurchaseActivity purchase = open(launcher);
        View row = row(purchase, 0);
        // Outside India the Paytm option is hidden, and tapping the title routes to Razorpay
        // instead.
        assertEquals(View.GONE, row.findViewById(R.id.paytmIcon).getVisibility());
        row.findViewById(R.id.packTitle).performClick();
        TestSupport.idleUntil(() -> server.state().getAsJsonArray("paymentErrors").size() == 1);
        JsonObject error = server.state().getAsJsonArray("paymentErrors").get(0).getAsJsonObject();
        assertEquals("RAZORPAY", error.get("channel").getAsString());
        assertEquals("Payment failed: no payment service is reachable", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user(server).get("availableQuestions").getAsInt());
        server.stop();
    }

    @Test
    public void paidPaytmAndRazorpayCreditThePack() {
        ApiStubServer server = TestSupport.startServer();
        NavigationAstroActivity launcher = launcher(server, "{fullName:'Asha',country:'India'}");
        // The fake Paytm SDK answers with a successful transaction and echoes the app's own
        // ORDER_ID, so the response can be matched to the order the app placed.
        PaytmPGService.outcome = (params, callback) -> {
            Bundle b = new Bundle();
            b.putString("STATUS", "TXN_SUCCESS");
            b.putString("ORDERID", params.get("ORDER_ID"));
            b.putString("TXNID", "T1");
            callback.onTransactionResponse(b);
        };
        PurchaseActivity purchase = open(launcher);
        // Paying for the second row through Paytm raises the questions from 1 to 4, so that pack
        // adds three, along with two photos.
        row(purchase, 1).findViewById(R.id.paytmIcon).performClick();
        // The purchase screen finishes itself after a successful payment, which marks the point
        // where the credit is done.
        TestSupport.idleUntil(purchase::isFinishing);
        assertEquals(4, user(server).get("availableQuestions").getAsInt());
        assertEquals(4, SharedPreferenceUtility.getInstance().getAvailableQuestionsCount(launcher));
        assertEquals(2, SharedPreferenceUtility.getInstance().getAvailablePhotosCount(launcher));
        // The purchase is logged to analytics in INR, with source PAYTM and value 249.0.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals(
                "logEvent ecommerce_purchase Bundle[{currency=INR, source=PAYTM, value=249.0}]")));

        // The fake Razorpay checkout calls back on the activity itself, which must implement
        // PaymentResultListener.
        Checkout.outcome = (activity, options) -> ((PaymentResultListener) activity).onPaymentSuccess("pay_1");
        purchase = open(launcher);
        row(purchase, 0).findViewById(R.id.razorPayIcon).performClick();
        TestSupport.idleUntil(purchase::isFinishing);
        // The first row's pack adds one more question: 4 becomes 5.
        assertEquals(5, SharedPreferenceUtility.getInstance().getAvailableQuestionsCount(launcher));
        // Index 1 is the second recorded payment, the Razorpay one, after the earlier Paytm
        // payment at index 0.
        JsonObject razorpay = server.state().getAsJsonArray("payments").get(1).getAsJsonObject();
        assertEquals("SUCCESS", razorpay.get("status").getAsString());
        assertEquals("RAZORPAY", razorpay.get("channel").getAsString());
        server.stop();
    }

    static JsonObject user(ApiStubServer server) {
        // Reads user "u1", the key that HistoryTest also posts with for the user `launcher`
        // creates on a fresh server.
        return server.state().getAsJsonObject("users").getAsJsonObject("u1");
    }

    /** A server user with this profile, its id saved; the launcher's sync saves the profile and packs. */
    static NavigationAstroActivity launcher(ApiStubServer server, String profile) {
        // The id is saved before the launcher starts, so the launcher's first sync runs for this
        // user.
        JsonObject created = post(server, "user", profile);
        SharedPreferenceUtility prefs = SharedPreferenceUtility.getInstance();
        prefs.updateUserId(RuntimeEnvironment.getApplication(), created.get("id").getAsString());
        NavigationAstroActivity launcher = Robolectric.setupActivity(NavigationAstroActivity.class);
        ProductsDAO products = (ProductsDAO) DAOManager.getInstance().getDAO(Table.PRODUCTS_INFO, launcher);
        // Ready means three packs stored locally and a products time other than "0", showing that
        // the pack sync has completed.
        TestSupport.idleUntil(() -> products.getAllProducts().size() == 3
                && !"0".equals(prefs.getProductsTime(launcher)));
        return launcher;
    }

    static JsonObject post(ApiStubServer server, String path, String json) {
        try {
            // Setting output on an HttpURLConnection turns the request into a POST to the v1.0 API
            // path.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1.0/" + path).openConnection();
            c.setDoOutput(true);
            // The lenient parse accepts the tests' single-quoted JSON, and `toString` sends it as
            // standard double-quoted JSON.
            c.getOutputStream().write(JsonParser.parseString(json).toString().getBytes("UTF-8"));
            String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
            // An empty response body gives an empty object, so callers can always read fields
            // without a null check.
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked so the test helpers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    static Intent drawer(NavigationAstroActivity launcher, int item) {
        NavigationView nav = launcher.findViewById(R.id.nav_left_view);
        // The menu action runs the activity's drawer handler; the returned intent is null when the
        // handler started nothing.
        nav.getMenu().performIdentifierAction(item, 0);
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static PurchaseActivity open(NavigationAstroActivity launcher) {
        Intent intent = drawer(launcher, R.id.puchase_topics);
        assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out the list at 1080 by 4000 makes it create view holders; without
        // a layout, `findViewHolderForAdapterPosition` finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
