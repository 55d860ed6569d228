/*
 * Robolectric tests of the home drawer's extra items, each picked from the drawer with the fired
 * intent read back. FAQ and About us open the browser screen with a title and URL. Contact us
 * opens a feedback screen that refuses empty text and sends trimmed text with the rating. Share
 * fires a chooser around a text with a short link, and Rate us opens the store app when it can and
 * the web page otherwise.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;

import com.beldatix.astrosolutions.activities.BrowserActivity;
import com.beldatix.astrosolutions.activities.FeedbackActivity;
import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerExtrasTest {

    /**
     * A field initializer, so JUnit's new instance for each test method gives each test its own
     * server, stopped after the test.
     */
    private final ApiStubServer server = TestSupport.startServer();

    @After
    public void stop() {
        server.stop();
    }

    private static Intent pick(NavigationAstroActivity home, int item) {
        NavigationView nav = home.findViewById(R.id.nav_left_view);
        // performIdentifierAction returns false if no item handled the id, which would fail here.
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        TestSupport.idle();
        // Returns the intent the item started and consumes it, or null if none was started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void faqAndAboutUsOpenTheBrowserWithTitleAndUrl() {
        NavigationAstroActivity home = Robolectric.setupActivity(NavigationAstroActivity.class);
        // Each row: the menu item, the expected toolbar title and the URL the web view must load.
        Object[][] cases = {{R.id.faqs, "FAQ", "http://app.example/as/FAQ.html"},
                {R.id.nav_aboutus, "About us", "http://app.example/as/Aboutus.html"}};
        for (Object[] c : cases) {
            // The browser screen is built from the intent the drawer fired, so the title and URL
            // come from that intent.
            BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, pick(home, (int) c[0])).setup().get();
            assertEquals(c[1], ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(c[2], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void contactUsSendsTextAndRatingAndRefusesEmptyText() {
        NavigationAstroActivity home = Robolectric.setupActivity(NavigationAstroActivity.class);
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, pick(home, R.id.contact_us)).setup().get();
        assertEquals("Contact us", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        page.findViewById(R.id.submitFeedback).performClick();
        TestSupport.idle();
        // Empty text is refused with a toast and sends nothing.
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.feedbackText)).setText("  Clear answers  ");
        ((RatingBar) page.findViewById(R.id.ratingBar)).setRating(4);
        page.findViewById(R.id.submitFeedback).performClick();
        // The screen finishes only after the server accepts the feedback, hence the wait.
        TestSupport.idleUntil(page::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
        // Exactly one entry, so the empty attempt was never sent.
        assertEquals(1, server.state().getAsJsonArray("feedback").size());
        // Surrounding spaces are trimmed before sending.
        assertEquals("Clear answers", stored.get("feedback").getAsString());
        // The 4-star rating is sent as the string "4".
        assertEquals("4", stored.get("rating").getAsString());
    }

    @Test
    public void shareSendsTheShortLinkAndRateUsFallsBackToTheWeb() {
        NavigationAstroActivity home = Robolectric.setupActivity(NavigationAstroActivity.class);
        Intent chooser = pick(home, R.id.nav_share);
        // Share wraps an ACTION_SEND in a chooser rather than sending directly.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).matches(".*: https://links\\.example/Zi7X/[0-9a-f]{12}"));

        // With this set, Robolectric starts only intents that some activity resolves, so which
        // rate-us link the app falls back to becomes visible.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String pkg = home.getPackageName();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        handle(web);
        // With only the web page resolvable, Rate us opens it.
        assertEquals(web.getData(), pick(home, R.id.rate_us).getData());
        handle(market);
        // Once the market link also resolves, Rate us opens it instead, so the store app is
        // preferred.
        assertEquals(market.getData(), pick(home, R.id.rate_us).getData());
    }

    private static void handle(Intent intent) {
        // Registers an activity that resolves the given intent, so it counts as handled under
        // checkActivities.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.app";
        info.activityInfo.name = "store.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
