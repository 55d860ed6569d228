/*
 * Opens the launcher activity through the real application class with the stub server running, and
 * checks the toolbar, the drawer header's question count of "0" and the chat list adapter. It also
 * checks that the send button is enabled only while the message box holds non-blank text.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensThroughTheRealApplication() {
        // No user id is saved here, which is why the drawer header is expected to show a zero
        // question count.
        TestSupport.startServer();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AstroApplication);
        NavigationAstroActivity activity = Robolectric.setupActivity(NavigationAstroActivity.class);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertEquals(toolbar, activity.findViewById(R.id.toolbar));
        NavigationView navigationView = activity.findViewById(R.id.nav_left_view);
        TextView count = navigationView.getHeaderView(0).findViewById(R.id.questions_count);
        assertEquals("0", count.getText().toString());
        assertNotNull(((ListView) activity.findViewById(R.id.messagesContainer)).getAdapter());

        Button send = activity.findViewById(R.id.chatSendButton);
        // The box starts empty, so sending is disabled until text is typed.
        assertFalse(send.isEnabled());
        EditText text = activity.findViewById(R.id.messageEdit);
        text.setText("Will I travel this year?");
        assertTrue(send.isEnabled());
        // Text made only of spaces counts as empty and disables the button again.
        text.setText("   ");
        assertFalse(send.isEnabled());
    }
}
