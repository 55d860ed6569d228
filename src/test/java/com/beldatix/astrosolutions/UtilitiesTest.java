/*
 * Covers utility classes against the local API server. The first test uploads a file through
 * UserDataNetworkService, then asks Fresco to load the stored file by URL and checks only that the
 * server saw the GET. The second checks AES round trips and key length handling, Validator's
 * minimum length, TextViewPlus's customFont attribute and AstroUtility.getTimeAgo over nine
 * timestamps.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.RequestGenerator;
import com.beldatix.astrosolutions.network.Requests.UserDataModuleRequests;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PostQuestionResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserDetails;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.AES;
import com.beldatix.astrosolutions.utility.AESUtility;
import com.beldatix.astrosolutions.utility.AstroUtility;
import com.beldatix.astrosolutions.utility.FrescoUtility;
import com.beldatix.astrosolutions.utility.ImageDownloadCallbackListener;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.beldatix.astrosolutions.utility.TextViewPlus;
import com.beldatix.astrosolutions.utility.Validator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void imageServedByTheServerIsFetchedThroughFresco() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Creates a user with a blocking execute call on the generated request interface, since
        // the upload needs a saved user id.
        String userId = RequestGenerator.createRequest(UserDataModuleRequests.class)
                .submitUserDetails(new UserDetails()).execute().body().getId();
        SharedPreferenceUtility.getInstance().updateUserId(activity, userId);
        File photo = File.createTempFile("photo", ".jpg");
        // A four-byte file that the server only has to store.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // One-slot array so the anonymous listener can hand back either the failure code or the
        // success object.
        Object[] reply = new Object[1];
        UserDataNetworkService.getInstance().uploadPhotoStreamOnServer(activity, photo, new DataResponseListener() {
            // Only the code is kept, so a failure ends as an Integer and the instanceof check
            // below fails.
            public void onfailure(int code, Object response, String message) {
                reply[0] = code;
            }

            public void onSuccess(Object response) {
                reply[0] = response;
            }
        });
        TestSupport.idleUntil(() -> reply[0] != null);
        assertTrue(reply[0] instanceof PostQuestionResponse);

        // The pipeline fetches the file; decoding it needs Fresco's native memory, absent here.
        FrescoUtility.showCenterCroppedImageWithRoundAsCircle(activity, new SimpleDraweeView(activity),
                server.baseUrl() + "/files/p1.jpg", new ImageDownloadCallbackListener() {
                    public void onSuccessfullDownloadOfImage(ImageInfo imageInfo) {
                    }

                    public void onSuccessfullDownloadOfImageWithBitmap(Bitmap bitmap) {
                    }

                    public void onFailureOfImageDownload(Throwable throwable) {
                    }
                });
        // The callbacks are empty because the outcome is read from the server's request log;
        // p1.jpg is the name the server gave the upload above.
        TestSupport.idleUntil(() -> server.state().getAsJsonArray("requests").toString().contains("GET /files/p1.jpg"));
        server.stop();
    }

    @Test
    public void aesValidatorFontAndTimeAgo() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // encrypt must change the text, and AES.decrypt with REWARD_KEY must restore it, which
        // ties AESUtility.encrypt to that key.
        String token = AESUtility.encrypt("u1:1700000000000");
        assertNotEquals("u1:1700000000000", token);
        assertEquals("u1:1700000000000", AES.decrypt(token, AESUtility.REWARD_KEY));
        // Keys are cut or zero-padded to 16 bytes.
        assertEquals("hi", AES.decrypt(AES.encrypt("hi", "k"), "k\0"));
        // A 19-character key and its first 16 characters decrypt each other.
        assertEquals("hi", AES.decrypt(AES.encrypt("hi", "0123456789abcdefXYZ"), "0123456789abcdef"));

        EditText field = new EditText(activity);
        // Empty text fails even with a minimum of 0.
        assertFalse(Validator.isEditTextValidate(field, activity, 0));
        field.setText("abc");
        // "abc" has length 3: a minimum of 4 fails and 3 passes, so the bound is inclusive.
        assertFalse(Validator.isEditTextValidate(field, activity, 4));
        assertTrue(Validator.isEditTextValidate(field, activity, 3));

        TextViewPlus plain = new TextViewPlus(activity);
        // An attribute set naming a font asset; the styled view must end up with a non-null
        // typeface that differs from the plain view's.
        TextViewPlus styled = new TextViewPlus(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customFont, "CandelaBold.otf").build());
        assertNotEquals(plain.getTypeface(), styled.getTypeface());
        assertNotNull(styled.getTypeface());

        // Offsets from now in milliseconds; each entry of times maps to the string at the same
        // index of expected.
        long now = System.currentTimeMillis(), minute = 60000, hour = 60 * minute;
        String[] expected = {"just now", "just now", "a minute ago", "5 minutes ago", "an hour ago", "3 hours ago",
                "yesterday", "3 days ago", "5 minutes ago"};
        // A future time reads "just now", 90 seconds "a minute ago" and 30 hours "yesterday"; the
        // last entry is five minutes ago in seconds, and getTimeAgo still gives "5 minutes ago",
        // so it accepts either unit.
        long[] times = {now + hour, now - 1000, now - 90000, now - 5 * minute, now - 60 * minute, now - 3 * hour,
                now - 30 * hour, now - 72 * hour, (now - 5 * minute) / 1000};
        for (int i = 0; i < times.length; i++) {
            assertEquals(expected[i], AstroUtility.getTimeAgo(times[i], activity));
        }
        server.stop();
    }
}
