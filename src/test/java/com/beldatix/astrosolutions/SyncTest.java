/*
 * Checks what NavigationAstroActivity does on launch against the local API server: the sync that
 * fills chat, preferences and products, the case of a user id the server does not know, and the
 * referral sent when the launch link carries an invitedby parameter. knownUser creates a user over
 * plain OkHttp and saves its id as the app's user. chatText joins every chat row's text, and the
 * tests poll it until an expected line appears.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.database.ProductsDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.database.model.ChatMessage;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStubServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Launch sync and the referral from the launch link. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtility prefs = SharedPreferenceUtility.getInstance();

    /** A user created through the server's own API, its id saved as the app's user. */
    static String knownUser(ApiStubServer server, Application app) throws Exception {
        // Posts straight to the server rather than through the app's request layer, so the server
        // assigns the id; these profile values are the ones the sync test later expects in
        // preferences.
        Request request = new Request.Builder().url(server.baseUrl() + "/api/v1.0/user")
                .post(RequestBody.create("{\"fullName\":\"Asha\",\"gender\":\"Female\",\"dob\":\"05/03/1990\","
                        + "\"tob\":\"13:05 pm\",\"isTimeAccurate\":true,\"cityState\":\"Berlin\",\"country\":\"Germany\"}",
                        MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A reply without an id field throws here, ending the calling test.
            String id = JsonParser.parseString(response.body().string()).getAsJsonObject().get("id").getAsString();
            SharedPreferenceUtility.getInstance().updateUserId(app, id);
            return id;
        }
    }

    /**
     * Appends each row's message and a newline, so an empty list gives the empty string the
     * unknown-user test expects.
     */
    static String chatText(NavigationAstroActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.messagesContainer)).getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            text.append(((ChatMessage) adapter.getItem(i)).getMessage()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void launchSyncFillsChatProfileCountsFlagsAndPacks() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        String id = knownUser(server, app);
        // Queues an answer for the user before launch, so the launch sync can bring it into the
        // chat.
        server.answer(id, "Jupiter favours a move this spring.");

        NavigationAstroActivity activity = Robolectric.setupActivity(NavigationAstroActivity.class);
        // The answer appearing shows the sync has run; the first row is the greeting built from
        // the saved name.
        TestSupport.idleUntil(() -> chatText(activity).contains("Jupiter favours"));
        assertTrue(chatText(activity).startsWith("Namaste Asha!"));
        assertEquals("Asha", prefs.getFullName(app));
        assertEquals("05/03/1990", prefs.getDOB(app));
        assertEquals("13:05 pm", prefs.getTOB(app));
        assertEquals("Berlin", prefs.getCity(app));
        // getGenderStatus reads false for the Female profile that knownUser sent.
        assertFalse(prefs.getGenderStatus(app));
        assertTrue(prefs.getTimeAccuracyStatus(app));
        assertEquals(1, prefs.getAvailableQuestionsCount(app));
        assertEquals(1, prefs.getAvailablePhotosCount(app));
        assertEquals(3, prefs.getFreeMessagesCount(app));
        assertEquals(500, prefs.getMaxTextCount(app));
        // The saved time is a numeric string above zero, where the unknown-user test finds "0".
        assertTrue(Long.parseLong(prefs.getTime(app)) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.referUser).getVisibility());

        ProductsDAO products = (ProductsDAO) DAOManager.getInstance().getDAO(Table.PRODUCTS_INFO, activity);
        // Products arrive separately from the chat, so the test waits again until three are
        // stored.
        TestSupport.idleUntil(() -> products.getAllProducts().size() == 3);
        assertFalse(prefs.getIsIndianPack(app)); // Germany
        server.stop();
    }

    @Test
    public void unknownUserOnSyncSavesNothing() {
        ApiStubServer server = TestSupport.startServer();
        // An id the server holds no user for.
        prefs.updateUserId(app, "nobody");
        NavigationAstroActivity activity = Robolectric.setupActivity(NavigationAstroActivity.class);
        // The loading view hiding marks the end of the failed sync.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // The server's request log holds only the sync call, so nothing followed it.
        assertEquals("[\"POST /api/v2.0/user/data/sync\"]", server.state().get("requests").toString());
        // Nothing is saved: time stays "0", the name null, the max text count 0 and the chat
        // empty, while the activity keeps running.
        assertEquals("0", prefs.getTime(app));
        assertNull(prefs.getFullName(app));
        assertEquals(0, prefs.getMaxTextCount(app));
        assertEquals("", chatText(activity));
        assertFalse(activity.isFinishing());
        server.stop();
    }

    @Test
    public void launchLinkWithInvitedBySendsTheReferral() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        String inviter = knownUser(server, app);
        // Clears the saved user id after creating the inviter, so the launched app has no user of
        // its own.
        prefs.updateUserId(app, null);
        // The launch data's link query parameter wraps an encoded URL whose invitedby value is the
        // inviter's id.
        Intent intent = new Intent(app, NavigationAstroActivity.class).setData(Uri.parse(
                "https://links.example/Zi7X/?link=" + Uri.encode("https://app.example/?invitedby=" + inviter)));
        Robolectric.buildActivity(NavigationAstroActivity.class, intent).setup();
        // Waits for the server to record exactly one referral.
        TestSupport.idleUntil(() -> server.state().getAsJsonArray("referrals").size() == 1);
        JsonObject referral = server.state().getAsJsonArray("referrals").get(0).getAsJsonObject();
        // The server stores the inviter's id under referee and marks the referral credited.
        assertEquals(inviter, referral.get("referee").getAsString());
        assertTrue(referral.get("credited").getAsBoolean());
        // Crediting raises the inviter's available questions to two, one above the single question
        // a new user shows in the first test.
        assertEquals(2, server.state().getAsJsonObject("users").getAsJsonObject(inviter)
                .get("availableQuestions").getAsInt());
        server.stop();
    }
}
