/*
 * Robolectric tests of the earn-a-topic button and the reward endpoint against a local API server.
 * Server flags for ads and referral, plus a per-user setting that disables referral gratification,
 * decide whether the button shows. The rewarded video credits one topic, the referral reward
 * starts an app invite, and the reward endpoint refuses bad tokens and pays at most once per
 * token. Helpers turn callback requests into blocking calls and read the server's topic count.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldatix.astrosolutions.activities.BirthDetailsActivity;
import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserDetails;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserDetailsSubmissionResponse;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.AES;
import com.beldatix.astrosolutions.utility.AESUtility;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class EarnTopicTest {

    /**
     * A field initializer, so each test gets a fresh server, stopped after the test.
     */
    private final ApiStubServer server = TestSupport.startServer();
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtility prefs = SharedPreferenceUtility.getInstance();

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the home screen and runs it until its sync reply has been applied. */
    private ActivityController<NavigationAstroActivity> launch(boolean ads, boolean referral) {
        // Flags are set before start so the first sync returns them.
        server.setPlatformFlags(ads, referral);
        String before = prefs.getTime(app);
        ActivityController<NavigationAstroActivity> home = Robolectric.buildActivity(NavigationAstroActivity.class).setup();
        // The sync changes the saved time, so a change from the value read before start shows its
        // reply was applied.
        TestSupport.idleUntil(() -> !before.equals(prefs.getTime(app)));
        return home;
    }

    /**
     * Turns a callback request into a blocking one: out[0] holds 200 on success or the failure
     * code, and out[1] the response on success only.
     */
    private Object[] call(Consumer<DataResponseListener> request) {
        Object[] out = new Object[2];
        request.accept(new DataResponseListener() {
            public void onSuccess(Object response) {
                out[0] = 200;
                out[1] = response;
            }

            public void onfailure(int code, Object response, String message) {
                out[0] = code;
            }
        });
        // Waiting on out[0] alone works because both callbacks set it.
        TestSupport.idleUntil(() -> out[0] != null);
        return out;
    }

    private String newUser() {
        // An empty profile still creates a user, and the assigned id is saved as the app's user.
        Object[] r = call(l -> UserDataNetworkService.getInstance().submitUserDetails(new UserDetails(), l));
        String id = ((UserDetailsSubmissionResponse) r[1]).getId();
        prefs.updateUserId(app, id);
        return id;
    }

    private int topics(String id) {
        // Reads the server's count, not the app's, so credits can be checked where they are made.
        return server.state().getAsJsonObject("users").getAsJsonObject(id).get("availableQuestions").getAsInt();
    }

    private static AlertDialog clickEarn(NavigationAstroActivity home, String message) {
        View earn = home.findViewById(R.id.referUser);
        // The button must be visible before it is clicked, so a hidden button fails here rather
        // than later.
        assertEquals(View.VISIBLE, earn.getVisibility());
        earn.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
        // The positive button starts the earning flow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return dialog;
    }

    @Test
    public void watchingTheRewardedVideoCreditsOneTopicAndProfileReturnShowsInterstitial() {
        String id = newUser();
        ActivityController<NavigationAstroActivity> controller = launch(true, false);
        NavigationAstroActivity home = controller.get();
        clickEarn(home, "Watch an advertisement to get a FREE TOPIC.");
        TestSupport.idleUntil(() -> "Congratulations, You've got a FREE TOPIC".equals(ShadowToast.getTextOfLatestToast()));
        // A new user starts with 1 topic, and the video adds one: 2 on the server and in the app.
        assertEquals(2, topics(id));
        assertEquals(2, prefs.getAvailableQuestionsCount(app));
        // Pausing and resuming, as when the ad's screen closes, refreshes the header count.
        controller.pause().resume(); // the ad's screen closes
        TextView count = ((NavigationView) home.findViewById(R.id.nav_left_view)).getHeaderView(0).findViewById(R.id.questions_count);
        assertEquals("2", count.getText().toString());

        // Clearing logs ensures only the interstitial shown on return from the profile is counted.
        ShadowLog.clear();
        ((NavigationView) home.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(R.id.user_profile, 0);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(BirthDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // Returning RESULT_OK from the profile screen triggers the interstitial, logged under the
        // MobileAds tag.
        shadowOf(home).receiveResult(profile, NavigationAstroActivity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(l -> l.msg.equals("interstitial shown")));
    }

    @Test
    public void referralRewardInvitesAFriend() {
        NavigationAstroActivity home = launch(false, true).get();
        clickEarn(home, "Invite a friend to get a free topic.");
        // The referral reward starts an app invite.
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void flagsDecideTheButton() {
        // Both flags off hide the button.
        assertEquals(View.GONE, launch(false, false).get().findViewById(R.id.referUser).getVisibility());
        server.setReferralGratifyDisabled(newUser(), true);
        // With referral disabled for this user and ads off, nothing is left to earn, so the button
        // is hidden.
        assertEquals(View.GONE, launch(false, true).get().findViewById(R.id.referUser).getVisibility());
        // Ads on shows the button again, whatever the user's referral setting.
        assertEquals(View.VISIBLE, launch(true, true).get().findViewById(R.id.referUser).getVisibility());
    }

    @Test
    public void rewardTokenMustDecryptAndNameTheUserAndTime() throws Exception {
        String id = newUser();
        // The timestamp in seconds; the token carries the same moment in milliseconds by appending
        // "000".
        String tmst = "1700000000";
        // The plain token joins the user id, the time in milliseconds and the package name between
        // fixed markers, separated by "#".
        String plain = "stas@#" + id + "#" + tmst + "000#" + app.getPackageName() + "#@sats#";
        // Three refusals: a token under a key other than the reward key, a token naming another
        // user, and a token whose time is one second off the sent timestamp.
        String[][] refused = {{AES.encrypt(plain, "someOtherKey1234"), tmst},
                {AESUtility.encrypt(plain.replace(id, "someone-else")), tmst},
                {AESUtility.encrypt(plain), "1700000001"}};
        for (String[] r : refused) {
            assertEquals(400, call(l -> UserDataNetworkService.getInstance().getRewardsFromServer(r[0], r[1], l))[0]);
        }
        // None of the refused tokens credited a topic.
        assertEquals(1, topics(id));
        String token = AESUtility.encrypt(plain);
        assertEquals(200, call(l -> UserDataNetworkService.getInstance().getRewardsFromServer(token, tmst, l))[0]);
        // Reusing the accepted token gets 409, so each token pays once: 1 plus 1 gives 2.
        assertEquals(409, call(l -> UserDataNetworkService.getInstance().getRewardsFromServer(token, tmst, l))[0]);
        assertEquals(2, topics(id));
    }
}
