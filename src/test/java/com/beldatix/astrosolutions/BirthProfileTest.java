/*
 * Robolectric tests of the birth profile screen against a local API server. Submitting names the
 * first missing field in a fixed order, and the country, date and time pickers write their choice
 * into the field's hint. Opened from the home screen with a saved profile, the screen is
 * prefilled, and submitting creates the user on the server, whose welcome message is stored and
 * then shown in the chat once the home screen resumes.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.beldatix.astrosolutions.activities.BirthDetailsActivity;
import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.database.ChatMessagesDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import apistub.ApiStubServer;

/** The birth profile screen. */
@RunWith(RobolectricTestRunner.class)
public class BirthProfileTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtility prefs = SharedPreferenceUtility.getInstance();

    /**
     * Walks the view tree depth first and joins the text of every TextView, each followed by a
     * newline; a TextView subclass such as a Button counts as text and is not walked into.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void assertAlert(Activity activity, String field) {
        activity.findViewById(R.id.submitButton).performClick();
        TestSupport.idle();
        // The trailing newline makes the check match a whole line ending with the field's name.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You are missing with " + field + "\n"));
        // Dismissing leaves the screen free for the next submit.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static String hint(Activity activity, int id) {
        // The pickers show the chosen value as the hint, not as text.
        return ((TextView) activity.findViewById(id)).getHint().toString();
    }

    @Test
    public void eachMissingFieldIsNamedAndThePickersFillTheFields() {
        ApiStubServer server = TestSupport.startServer();
        ActivityController<BirthDetailsActivity> controller = Robolectric.buildActivity(BirthDetailsActivity.class).setup();
        BirthDetailsActivity activity = controller.get();

        // The fields are named in this order: Full Name, Country of Birth, City And State of
        // Birth, Date of Birth, Time of Birth; each fill moves the alert to the next one.
        assertAlert(activity, "Full Name");
        ((EditText) activity.findViewById(R.id.fullName)).setText("Asha");
        assertAlert(activity, "Country of Birth");
        activity.findViewById(R.id.country_Picker).performClick();
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the list item at the position of "India"; if it were absent, indexOf would return
        // -1.
        shadowOf(countries).clickOnItem(Arrays.asList(shadowOf(countries).getItems()).indexOf("India"));
        assertEquals("India", hint(activity, R.id.country_Picker));
        assertAlert(activity, "City And State of Birth");
        ((EditText) activity.findViewById(R.id.city_state_edit_text)).setText("Pune");
        assertAlert(activity, "Date of Birth");
        activity.findViewById(R.id.date_picker_spinner).performClick();
        ((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).updateDate(1990, 2, 5);
        assertEquals("05/03/1990", hint(activity, R.id.date_picker_spinner));
        assertAlert(activity, "Time of Birth");
        activity.findViewById(R.id.time_picker_spinner).performClick();
        TimePicker time = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timePicker);
        time.setHour(13);
        time.setMinute(5);
        // Hour 13 stays in 24-hour form and gets a "pm" suffix: 13:05 pm.
        assertEquals("13:05 pm", hint(activity, R.id.time_picker_spinner));
        // Filling the fields sends nothing to the server.
        assertTrue(server.state().getAsJsonArray("requests").isEmpty());

        activity.onBackPressed();
        // Back returns RESULT_OK and finishes even though nothing was submitted.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        server.stop();
    }

    @Test
    public void profileFromDrawerCreatesTheUserAndHomeShowsTheWelcome() {
        ApiStubServer server = TestSupport.startServer();
        prefs.updateFullName(app, "Asha");
        prefs.updateCountry(app, "India");
        prefs.updateCity(app, "Pune");
        prefs.saveDOB(app, "05/03/1990");
        prefs.saveTOB(app, "13:05 pm");
        // False here turns out as the female button checked, and later as "Female" on the server.
        prefs.setGenderStatus(app, false);
        ActivityController<NavigationAstroActivity> home = Robolectric.buildActivity(NavigationAstroActivity.class).setup();
        NavigationAstroActivity nav = home.get();
        // The sync changes the saved time from "0"; waiting keeps its reply from landing during
        // the steps below.
        TestSupport.idleUntil(() -> !"0".equals(prefs.getTime(app)));

        // The toolbar action also opens the profile screen; that intent is consumed here, so the
        // next call returns the drawer's one.
        shadowOf(nav).clickMenuItem(R.id.action_openRight);
        assertEquals(BirthDetailsActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        ((NavigationView) nav.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(R.id.user_profile, 0);
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals(BirthDetailsActivity.class.getName(), intent.getComponent().getClassName());

        // Pausing and stopping home matches it being covered by the profile screen.
        home.pause().stop();
        // Built with the drawer's intent, so it opens the way the app opens it.
        BirthDetailsActivity profile = Robolectric.buildActivity(BirthDetailsActivity.class, intent).setup().get();
        assertEquals("Asha", ((EditText) profile.findViewById(R.id.fullName)).getText().toString());
        assertEquals("Pune", ((EditText) profile.findViewById(R.id.city_state_edit_text)).getText().toString());
        assertEquals("India", hint(profile, R.id.country_Picker));
        assertEquals("05/03/1990", hint(profile, R.id.date_picker_spinner));
        assertEquals("13:05 pm", hint(profile, R.id.time_picker_spinner));
        assertTrue(((RadioButton) profile.findViewById(R.id.femaleButton)).isChecked());
        profile.findViewById(R.id.submitButton).performClick();
        // Submit finishes only after the server's reply is handled, hence the wait.
        TestSupport.idleUntil(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        // Submitting saved the id the server assigned, which is the key into the server's users.
        String id = prefs.getUserId(app);
        JsonObject user = server.state().getAsJsonObject("users").getAsJsonObject(id);
        assertEquals("Asha", user.getAsJsonObject("profile").get("fullName").getAsString());
        assertEquals("Female", user.getAsJsonObject("profile").get("gender").getAsString());
        ChatMessagesDAO dao = (ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, nav);
        // The welcome message is stored first, already addressed by the full name.
        assertTrue(dao.getChatMessages().get(0).getMessage().startsWith("Namaste Asha!"));

        // Delivering RESULT_OK and then restarting home is what leads it to show the new welcome
        // in the chat.
        shadowOf(nav).receiveResult(intent, Activity.RESULT_OK, null);
        home.restart().resume();
        TestSupport.idleUntil(() -> SyncTest.chatText(nav).startsWith("Namaste Asha!"));
        server.stop();
    }
}
