/*
 * Robolectric tests of asking a question from the home chat screen against a local API server. A
 * question is stored locally as pending, sent, and then that same object is updated by the reply.
 * The send button refuses in a fixed order of checks. Pending messages are sent again on sync, and
 * a 405 reply either drops them or asks the user to buy a pack. All three tests share app state
 * through the SharedPreferenceUtility singleton, the chat table reached through DAOManager, and
 * the server's JSON state.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.activities.PurchaseActivity;
import com.beldatix.astrosolutions.database.ChatMessagesDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.database.model.ChatMessage;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The same singleton the activity reads, so values the tests write here change what the app's
     * own checks see.
     */
    private final SharedPreferenceUtility prefs = SharedPreferenceUtility.getInstance();

    /** A user created through the server's own POST user, saved as the app's user. */
    static String createUser(ApiStubServer server, Context ctx) throws Exception {
        // setDoOutput(true) turns HttpURLConnection's default GET into a POST, so this calls the
        // server's own user creation and reads the new "id" from its JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1.0/user").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"fullName\":\"Asha\"}".getBytes());
        String id = JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject().get("id").getAsString();
        // Saving the id makes the activity sync as this user; without it the app behaves as having
        // no user, as sendRefusesInTheAppsOrder relies on.
        SharedPreferenceUtility.getInstance().updateUserId(ctx, id);
        return id;
    }

    private static ChatMessagesDAO dao() {
        // The DAO is fetched with a null context, since every call here only reads or inserts
        // through it.
        return (ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, null);
    }

    private static ChatMessage stored(String text) {
        // Returns the first stored message whose text matches, or null, so it can also serve as
        // the condition for waiting until a message has been deleted.
        for (ChatMessage m : dao().getChatMessages()) if (text.equals(m.getMessage())) return m;
        return null;
    }

    private static String lastDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void send(NavigationAstroActivity a, String text) {
        ((EditText) a.findViewById(R.id.messageEdit)).setText(text);
        // The click, not the typed text, runs the app's send checks and its request.
        a.findViewById(R.id.chatSendButton).performClick();
    }

    @Test
    public void questionIsStoredPendingThenReplacedByTheReply() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        String id = createUser(server, ctx);
        NavigationAstroActivity a = Robolectric.setupActivity(NavigationAstroActivity.class);
        // The sync gives a new user one topic; waiting for it keeps the header check below from
        // racing the reply.
        TestSupport.idleUntil(() -> prefs.getAvailableQuestionsCount(ctx) == 1);
        TextView count = ((NavigationView) a.findViewById(R.id.nav_left_view)).getHeaderView(0).findViewById(R.id.questions_count);
        assertEquals("1", count.getText().toString());

        send(a, "Will I travel this year?");
        ChatMessage mine = stored("Will I travel this year?");
        // Pending straight after the click shows the message is saved before any reply comes back.
        assertTrue(mine.isPending());
        // This waits on the very object read from the DAO, so it passes only if the app updates
        // that stored message in place instead of inserting a new one.
        TestSupport.idleUntil(() -> !mine.isPending());

        // One topic was spent (1 to 0), and the reply set two free messages.
        assertEquals(0, prefs.getAvailableQuestionsCount(ctx));
        assertEquals(2, prefs.getFreeMessagesCount(ctx));
        assertEquals("0", count.getText().toString());
        ListAdapter list = ((ListView) a.findViewById(R.id.messagesContainer)).getAdapter();
        // Index 0 holds the message the server already had for the user, and index 1 is the
        // question; assertSame shows the list shows the stored object itself.
        assertEquals(2, list.getCount());
        assertSame(mine, list.getItem(1));
        // Entry 1 of the server's messages for this user carries the same clientMessageId, which
        // ties the local record to the one the server kept.
        assertEquals(mine.getClientMessageId(), server.state().getAsJsonObject("messages").getAsJsonArray(id)
                .get(1).getAsJsonObject().get("clientMessageId").getAsString());
        server.stop();
    }

    @Test
    public void sendRefusesInTheAppsOrder() {
        ApiStubServer server = TestSupport.startServer();
        // No user is created here, so the sync runs without a user id; the wait is on maxTextCount
        // reaching 500, which the length check further down relies on.
        NavigationAstroActivity a = Robolectric.setupActivity(NavigationAstroActivity.class);
        TestSupport.idleUntil(() -> prefs.getMaxTextCount(ctx) == 500);

        // Each step below clears only the previous cause, so each dialog proves which check comes
        // next; reordering the app's checks breaks this test.
        send(a, "Will I marry?"); // no saved full name
        assertTrue(lastDialog().contains("to provide you a solution"));

        prefs.updateFullName(ctx, "Asha");
        send(a, "Will I marry?"); // no topic left
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please purchase a pack to start a conversation.", lastDialog());
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button of the buy dialog opens PurchaseActivity.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A topic is granted locally so the next refusal is the network one; the active network is
        // saved so it can be restored.
        prefs.updateAvailableQuestionsCount(ctx, 1);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        send(a, "Will I marry?"); // offline: a snackbar only
        // Offline shows no new dialog, so the latest alert is still the buy dialog.
        assertSame(buy, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The button is disabled for empty text, but performClick still runs its handler, which
        // holds a check of its own.
        send(a, ""); // the check behind the disabled button
        assertEquals("Please submit a valid story for discussion.", lastDialog());

        send(a, "Will I marry?"); // the sync gave no free message
        // The sync gave no free messages, so even with a topic the app asks the user to wait.
        assertTrue(lastDialog().startsWith("Please wait while our astrologers"));

        ((EditText) a.findViewById(R.id.messageEdit)).setText(new String(new char[501]).replace('\0', 'a'));
        // 501 characters, one over the 500 limit, raise the dialog while typing, without any
        // click.
        assertTrue(lastDialog().startsWith("Please shorten your discussion"));
        TestSupport.idle();
        // No refusal reached the server: its request log holds no /message path.
        assertFalse(server.state().get("requests").toString().contains("/message"));
        server.stop();
    }

    @Test
    public void pendingMessagesAreResentOnSyncAndA405DeletesThemOrAsksToBuy() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        String id = createUser(server, ctx);
        // Inserted before the activity is built, so the first sync finds it.
        dao().insertChatMessage(pending("c1", "Asked before"), ctx);
        TestSupport.idle();
        ActivityController<NavigationAstroActivity> c = Robolectric.buildActivity(NavigationAstroActivity.class).setup();
        // Waits for both the re-send to finish and the sync to be applied.
        TestSupport.idleUntil(() -> !stored("Asked before").isPending() && prefs.getMaxTextCount(ctx) == 500);
        assertEquals("c1", server.state().getAsJsonObject("messages").getAsJsonArray(id)
                .get(1).getAsJsonObject().get("clientMessageId").getAsString());
        // the re-send's reply and the sync's both carry it: it is stored once
        long settle = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < settle) TestSupport.idle();
        // The second of idling before this lets the later of the two replies arrive, so a
        // duplicate, if one were inserted, would be counted.
        assertEquals(1, dao().getChatMessages().stream().filter(m -> "Asked before".equals(m.getMessage())).count());

        // the server has no topic left now: a pending message it refuses is dropped, silently
        dao().insertChatMessage(pending("c2", "Refused later"), ctx);
        // After the first question the server has no topic left for this user, so it refuses this
        // message.
        TestSupport.idle();
        // Pausing and resuming runs the sync again, which re-sends the pending message.
        c.pause().resume();
        TestSupport.idleUntil(() -> stored("Refused later") == null);
        // No alert dialog was shown anywhere in this test, so the refused pending message was
        // dropped without asking to buy.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the app still thinks it has a topic: the 405 asks to buy a pack
        prefs.updateAvailableQuestionsCount(ctx, 1);
        send(c.get(), "One more question");
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please purchase a pack to start a conversation.", lastDialog());
        server.stop();
    }

    /**
     * Builds an unsent message of the user's own: the same id serves as message, compound and
     * client id, category 1, a fixed time in epoch milliseconds, and marked pending.
     */
    private static ChatMessage pending(String clientId, String text) {
        ChatMessage m = new ChatMessage();
        m.setMessageId(clientId);
        m.setCompundChatMessageID(clientId);
        m.setClientMessageId(clientId);
        m.setMessage(text);
        m.setMe(true);
        m.setCategoryId(1);
        m.setMessageDateTime("1700000000000");
        m.setPending(true);
        return m;
    }
}
