/*
 * Checks the app's Firebase messaging services, whose callbacks the tests call directly. An
 * ANSWERRECEIVED or AVAILABLETOPICUPDATE push makes the open launcher sync user data again, while
 * other actions change nothing. A new push token is always saved locally and is sent to the server
 * once a user id exists; repeating the same token sends nothing more. `count` tallies exact
 * request lines in the stub server's request log.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.database.ProductsDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.notifications.SatoriologyFirebaseInstanceIdService;
import com.beldatix.astrosolutions.notifications.SatoriologyFirebaseMessagingService;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiStubServer;

/** Push messages and push tokens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtility prefs = SharedPreferenceUtility.getInstance();

    /**
     * Counts only exact matches, so a line such as "POST /api/v2.0/packs" does not also match
     * longer paths.
     */
    private static int count(ApiStubServer server, String request) {
        int n = 0;
        for (JsonElement e : server.state().getAsJsonArray("requests")) if (e.getAsString().equals(request)) n++;
        return n;
    }

    private static RemoteMessage push(String action) {
        // A message from a fixed sender carrying just the `action` data field that the service
        // reacts to.
        return new RemoteMessage.Builder("app@fcm").addData("action", action).build();
    }

    @Test
    public void answerOrTopicPushMakesTheOpenHomeScreenSyncAgain() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        // Home screens of earlier tests stay started: a fresh broadcast manager keeps their receivers out.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        String id = SyncTest.knownUser(server, app);
        NavigationAstroActivity activity = Robolectric.setupActivity(NavigationAstroActivity.class);
        ProductsDAO products = (ProductsDAO) DAOManager.getInstance().getDAO(Table.PRODUCTS_INFO, activity);
        // Waiting for the three packs ensures the launch sync has finished before any push
        // arrives.
        TestSupport.idleUntil(() -> products.getAllProducts().size() == 3);
        SatoriologyFirebaseMessagingService service =
                Robolectric.buildService(SatoriologyFirebaseMessagingService.class).create().get();
        View loader = activity.findViewById(R.id.loadingView);

        // An unknown action starts no sync, so the loading view stays hidden.
        service.onMessageReceived(push("SOMETHINGELSE"));
        TestSupport.idle();
        assertEquals(View.GONE, loader.getVisibility());

        // An answer and a fourth pack are added on the server first, so the sync triggered by the
        // push has new data to show.
        server.answer(id, "Saturn asks for patience until June.");
        server.addPack("Ten Topics", "Ask about ten topics", 699, 10, "Save 30%", true);
        service.onMessageReceived(push("ANSWERRECEIVED"));
        TestSupport.idleUntil(() -> SyncTest.chatText(activity).contains("Saturn asks"));
        // Two syncs and two pack fetches: one from the launch and one from the push.
        assertEquals(2, count(server, "POST /api/v2.0/user/data/sync"));
        TestSupport.idleUntil(() -> products.getAllProducts().size() == 4);
        assertEquals(2, count(server, "POST /api/v2.0/packs"));

        service.onMessageReceived(push("AVAILABLETOPICUPDATE"));
        // A topic update push triggers a third user data sync.
        TestSupport.idleUntil(() -> count(server, "POST /api/v2.0/user/data/sync") == 3);
        server.stop();
    }

    @Test
    public void bothServicesStoreAChangedTokenAndSendItOnceAUserExists() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        List<String> declared = new ArrayList<>();
        // Firebase finds the messaging service through this action: it must resolve to the
        // messaging service, and both services must be declared for it.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(SatoriologyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(event, 0)) {
            declared.add(info.serviceInfo.name);
        }
        assertTrue(declared.contains(SatoriologyFirebaseMessagingService.class.getName()));
        assertTrue(declared.contains(SatoriologyFirebaseInstanceIdService.class.getName()));

        FirebaseMessagingService messaging = Robolectric.buildService(SatoriologyFirebaseMessagingService.class).create().get();
        // No user id exists yet, so the token is only stored; the first device token request
        // appears only after the user is known.
        messaging.onNewToken("token-1");
        assertEquals("token-1", prefs.getPushToken(app));
        String id = SyncTest.knownUser(server, app);
        messaging.onNewToken("token-2");
        TestSupport.idleUntil(() -> count(server, "POST /api/v1.0/deviceToken") == 1);
        assertEquals("token-2", server.state().getAsJsonObject("users").getAsJsonObject(id).get("pushToken").getAsString());

        FirebaseMessagingService instanceId = Robolectric.buildService(SatoriologyFirebaseInstanceIdService.class).create().get();
        // The instance id service also sends a changed token for the known user, bringing the
        // count to two.
        instanceId.onNewToken("token-3");
        TestSupport.idleUntil(() -> count(server, "POST /api/v1.0/deviceToken") == 2);
        assertEquals("token-3", server.state().getAsJsonObject("users").getAsJsonObject(id).get("pushToken").getAsString());
        // The same token again from either service must send nothing. The sleep and idle give a
        // background send time to show up before the count is checked.
        instanceId.onNewToken("token-3");
        messaging.onNewToken("token-3");
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(2, count(server, "POST /api/v1.0/deviceToken"));
        server.stop();
    }
}
