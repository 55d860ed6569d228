/*
 * Drives the payment and topic history screens, opened from the launcher's navigation drawer,
 * against a stub API server that the tests first fill by posting payments and messages.
 * PurchaseTest.launcher creates the server user and waits for the launcher's first sync. `open`
 * then taps a drawer item and checks that the started intent targets the expected screen. It
 * builds that screen and idles until the list holds the expected number of rows and the loading
 * view is gone. `check` reads one text view in a row and can also compare its text colour.
 */
package com.beldatix.astrosolutions;

import static com.beldatix.astrosolutions.PurchaseTest.drawer;
import static com.beldatix.astrosolutions.PurchaseTest.launcher;
import static com.beldatix.astrosolutions.PurchaseTest.post;
import static com.beldatix.astrosolutions.PurchaseTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.activities.PaymentsHistoryActivity;
import com.beldatix.astrosolutions.activities.TopicsHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void paymentHistoryShowsWhatTheServerRecorded() {
        ApiStubServer server = TestSupport.startServer();
        NavigationAstroActivity launcher = launcher(server, "{fullName:'Asha',country:'India'}");
        // Before any payment exists the list has zero rows, and the empty view must show once
        // loading ends.
        Activity history = open(launcher, R.id.payment_history, PaymentsHistoryActivity.class, 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyView).getVisibility());

        // Three posts record two payments: the checksum and error calls produce one failed Paytm
        // payment, and the status call one successful Razorpay payment, so two rows are expected.
        post(server, "payment/cksum", "{userId:'u1',packId:'P1'}");
        post(server, "payment/err", "{userId:'u1',channel:'PAYTM',errorCode:'227',errorMsg:'declined'}");
        post(server, "payment/status", "{userId:'u1',packId:'P2',transactionId:'T1',channel:'RAZORPAY'}");
        history = open(launcher, R.id.payment_history, PaymentsHistoryActivity.class, 2);
        assertEquals(View.GONE, history.findViewById(R.id.emptyView).getVisibility());
        // The first row carries the date of the second recorded payment, so the screen lists the
        // later payment first. The date is formatted from the server's millisecond `createdAt` in
        // the test's default time zone.
        long paidAt = server.state().getAsJsonArray("payments").get(1).getAsJsonObject().get("createdAt").getAsLong();
        check(row(history, 0), R.id.payment_history_date, new SimpleDateFormat("dd/MM/yyyy").format(new Date(paidAt)));
        check(row(history, 0), R.id.payment_history_price, "\u20B9 249");
        check(row(history, 0), R.id.payment_history_success, "Success", history.getColor(R.color.successColor));
        check(row(history, 1), R.id.payment_history_price, "\u20B9 99");
        check(row(history, 1), R.id.payment_history_success, "Failure", Color.RED);
        server.stop();
    }

    @Test
    public void topicHistoryShowsAddedAndConsumed() {
        ApiStubServer server = TestSupport.startServer();
        NavigationAstroActivity launcher = launcher(server, "{fullName:'Asha',country:'India'}");
        // One credited pack plus one sent message yield three history rows; only the first two are
        // checked, the consumed topic ahead of the added pack.
        post(server, "payment/status", "{userId:'u1',packId:'P2',transactionId:'T1',channel:'RAZORPAY'}");
        post(server, "message", "{userId:'u1',msg:'Will I travel?'}");
        Activity history = open(launcher, R.id.topics_history, TopicsHistoryActivity.class, 3);
        check(row(history, 0), R.id.topic_history_added, "1 Topic");
        check(row(history, 0), R.id.topic_history_success, "Consumed", Color.RED);
        check(row(history, 1), R.id.topic_history_added, "3 Topic");
        check(row(history, 1), R.id.topic_history_success, "Added", history.getColor(R.color.themeTitleColor));
        server.stop();
    }

    @Test
    public void withoutAProfileBothScreensShowTheirEmptyViewAndAskNothing() {
        ApiStubServer server = TestSupport.startServer();
        // Created without `launcher`, so no user id is saved and there is no profile for the
        // screens to query with.
        NavigationAstroActivity launcher = Robolectric.setupActivity(NavigationAstroActivity.class);
        for (Activity history : new Activity[]{open(launcher, R.id.payment_history, PaymentsHistoryActivity.class, 0),
                open(launcher, R.id.topics_history, TopicsHistoryActivity.class, 0)}) {
            assertEquals(View.VISIBLE, history.findViewById(R.id.emptyView).getVisibility());
        }
        // Idling first lets any request that was started reach the server log before the log is
        // checked for a history path.
        TestSupport.idle();
        assertFalse(server.state().get("requests").toString().contains("history"));
        server.stop();
    }

    /**
     * `rows` is the exact adapter count to wait for; a screen that settles on a different count
     * keeps `idleUntil` waiting.
     */
    private static Activity open(NavigationAstroActivity launcher, int item, Class<? extends Activity> type, int rows) {
        Intent intent = drawer(launcher, item);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The wait requires the loading view to be gone as well, because an empty adapter alone
        // also matches the moment before the data arrives.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == rows
                && activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * `color` is optional: with no value only the text is compared, and otherwise only its first
     * element is used.
     */
    private static void check(View row, int id, String text, int... color) {
        TextView view = row.findViewById(id);
        // The text is trimmed, so leading or trailing spaces in the row layout don't affect the
        // comparison.
        assertEquals(text, view.getText().toString().trim());
        if (color.length > 0) {
            assertEquals(color[0], view.getCurrentTextColor());
        }
    }
}
