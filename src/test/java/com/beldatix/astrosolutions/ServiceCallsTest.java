/*
 * Calls UserDataNetworkService directly against the local API server and checks both the replies
 * and the server's stored state. Each callback is recorded in a RequestLayerTest.Rec and awaited
 * by polling its call count. The first test chains login, two auth-token submissions, the question
 * list rendered through PreshanAdapter, and an answer lookup. The second sends analytics events
 * and compares the lines written under the FirebaseAnalytics log tag.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldatix.astrosolutions.adapters.PreshanAdapter;
import com.beldatix.astrosolutions.database.model.AnswerModel;
import com.beldatix.astrosolutions.database.model.PreshanKundliResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.SubmitAuthToken;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserLoginResponse;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {

    /**
     * Builds the body sent by makeLogin and submitFBAuthToken; the login below passes a null
     * userId.
     */
    private static SubmitAuthToken token(String userId, String token) {
        SubmitAuthToken t = new SubmitAuthToken();
        t.setUserId(userId);
        t.setAuthToken(token);
        return t;
    }

    /**
     * Reads a user's stored authToken from the server's state JSON, which shows what a call
     * actually wrote.
     */
    private static String authToken(ApiStubServer server, String userId) {
        return server.state().getAsJsonObject("users").getAsJsonObject(userId).get("authToken").getAsString();
    }

    @Test
    public void loginAuthAndPreshanCallsReachTheServer() {
        ApiStubServer server = TestSupport.startServer();
        UserDataNetworkService service = UserDataNetworkService.getInstance();
        RequestLayerTest.Rec login = new RequestLayerTest.Rec();
        // Login without a user id creates a server user; the reply's id names the user that now
        // holds tokA.
        service.makeLogin(token(null, "tokA"), login);
        TestSupport.idleUntil(() -> login.calls > 0);
        String userId = ((UserLoginResponse) login.ok).getId();
        assertEquals("tokA", authToken(server, userId));

        RequestLayerTest.Rec auth = new RequestLayerTest.Rec();
        service.submitFBAuthToken(token(userId, "tokB"), auth);
        TestSupport.idleUntil(() -> auth.calls > 0);
        // After this successful call the recorder's code reads -1, and the server has replaced the
        // stored token with tokB.
        assertEquals(-1, auth.code);
        assertEquals("tokB", authToken(server, userId));
        RequestLayerTest.Rec unknown = new RequestLayerTest.Rec();
        // An id the server does not know comes back through the failure path with HTTP 404.
        service.submitFBAuthToken(token("nobody", "tokC"), unknown);
        TestSupport.idleUntil(() -> unknown.calls > 0);
        assertEquals(404, unknown.code);

        RequestLayerTest.Rec questions = new RequestLayerTest.Rec();
        // Fetches the question list for the language code eng.
        service.getAllPreshan("eng", questions);
        TestSupport.idleUntil(() -> questions.calls > 0);
        // A plain activity gives the adapter a context to inflate rows from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreshanAdapter adapter = new PreshanAdapter(activity,
                ((PreshanKundliResponse) questions.ok).getQuestionsList());
        // The server's list holds five questions, the first two checked by text below.
        assertEquals(5, adapter.getCount());
        FrameLayout parent = new FrameLayout(activity);
        assertEquals("When will I get a good job?", text(adapter, 0, parent));
        assertEquals("When will I get married?", text(adapter, 1, parent));

        RequestLayerTest.Rec answer = new RequestLayerTest.Rec();
        service.getAnswer(102, 1, answer);
        TestSupport.idleUntil(() -> answer.calls > 0);
        // The reply is parsed into an AnswerModel whose text must match the server's stored answer
        // exactly.
        assertEquals("Kuch mahine dhairya rakhein; parivaar ke madhyam se rishta banega.",
                ((AnswerModel) answer.ok).getAnswer());
        server.stop();
    }

    /**
     * Inflates a new row, with no view to reuse, and reads its questionDesc text.
     */
    private static String text(PreshanAdapter adapter, int position, FrameLayout parent) {
        return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.questionDesc)).getText().toString();
    }

    @Test
    public void analyticsHelpersLogEvents() {
        ApiStubServer server = TestSupport.startServer();
        // Clears earlier log lines so only this test's events are compared.
        ShadowLog.clear();
        AstroApplication.sendFirebaseEvent("ask_question");
        // Events sent after a user id is saved carry it as UserId, while the event sent before has
        // an empty bundle, as the first two expected lines show.
        SharedPreferenceUtility.getInstance().updateUserId(RuntimeEnvironment.getApplication(), "u7");
        AstroApplication.sendFirebaseEvent("buy_pack");
        AstroApplication.sendScreenNameOnFirebase(Robolectric.buildActivity(Activity.class).setup().get(), "Home");
        // The amount string 249 is logged as the double 249.0 under value, in an
        // ecommerce_purchase event.
        AstroApplication.sendFirebaseMonetizationEvent("paytm", "INR", "249");
        // Each of the four calls must log one line under the tag, in call order.
        assertEquals("logEvent ask_question Bundle[{}]\n"
                        + "logEvent buy_pack Bundle[{UserId=u7}]\n"
                        + "setCurrentScreen Home\n"
                        + "logEvent ecommerce_purchase Bundle[{currency=INR, source=paytm, value=249.0}]",
                ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.joining("\n")));
        server.stop();
    }
}
