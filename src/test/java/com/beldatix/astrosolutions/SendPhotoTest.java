/*
 * Covers sending a photo from the chat screen against a local API server. launch creates a server
 * user, grants camera and storage permissions, starts the activity and waits for the stored photo
 * count to read 1. pick clicks the photo button, chooses a dialog row and returns the intent the
 * activity started; the tests answer that intent with receiveResult. One test checks the camera
 * path end to end, down to the button hiding at zero; the other sends a gallery file, then forces
 * a refused second upload that must leave files, list and loading view as they were.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.database.ChatMessagesDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.database.model.ChatMessage;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SendPhotoTest {

    /**
     * Application context used for every preference read and write in both tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The preference singleton; launch and both tests poll its photo count to know when start-up
     * and uploads have finished.
     */
    private final SharedPreferenceUtility prefs = SharedPreferenceUtility.getInstance();

    /** Launches with a server user that has one photo, and picks from the photo button's dialog. */
    private NavigationAstroActivity launch(ApiStubServer server) throws Exception {
        // Runs before the activity exists, so the count read on start can reach the 1 that the
        // wait below expects.
        AskQuestionTest.createUser(server, ctx);
        // Permissions are granted on the shadow application before launch, so the camera and
        // gallery paths can run here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationAstroActivity a = Robolectric.setupActivity(NavigationAstroActivity.class);
        // Blocks, up to TestSupport's ten-second limit, until start-up has stored a photo count of
        // 1, so each test starts from the same state.
        TestSupport.idleUntil(() -> prefs.getAvailablePhotosCount(ctx) == 1);
        return a;
    }

    /**
     * item is the dialog row index: 0 is Take Photo and 1 is Choose from Library, as the first
     * test's item check fixes. The returned intent must be passed back to receiveResult so the
     * result reaches the request it answers.
     */
    private static Intent pick(NavigationAstroActivity a, int item) {
        a.findViewById(R.id.imageSendButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * A newly sent message is expected as the last adapter row; with an empty list the index would
     * be -1.
     */
    private static ChatMessage last(NavigationAstroActivity a) {
        ListAdapter list = ((ListView) a.findViewById(R.id.messagesContainer)).getAdapter();
        return (ChatMessage) list.getItem(list.getCount() - 1);
    }

    /** A gallery provider whose rows have a name and no file path column. */
    public static class NoPathProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection and selection and returns one row that has only a display
         * name, so any lookup of a path column on this cursor finds none.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{"7.jpg"});
            return cursor;
        }

        /**
         * Reports a JPEG type for every URI.
         */
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoIsUploadedAndTheButtonHidesAtZero() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        NavigationAstroActivity a = launch(server);
        View button = a.findViewById(R.id.imageSendButton);
        // launch left one photo available, so the button starts out visible.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // These three rows, in this order, give pick its indices.
        assertArrayEquals(new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

        // Row 0 must start the camera capture intent.
        Intent camera = pick(a, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 16x16 bitmap goes in the result's "data" extra, where an image capture without an
        // output URI returns its thumbnail.
        Bitmap shot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // Waits for the upload to take the stored count from 1 to 0.
        TestSupport.idleUntil(() -> prefs.getAvailablePhotosCount(ctx) == 0);

        assertEquals(View.GONE, button.getVisibility());
        // The server's files map must hold p1.jpg with a value above zero after the upload.
        assertTrue(server.state().getAsJsonObject("files").get("p1.jpg").getAsInt() > 0);
        ChatMessage image = last(a);
        // Type 1 marks the image message, and its text is the uploaded file's URL on the server.
        assertEquals(1, image.getMessageType());
        assertEquals(server.baseUrl() + "/files/p1.jpg", image.getMessage());
        ChatMessagesDAO dao = (ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, null);
        // The same message must also be stored in the chat table, matched by equals against the
        // list row.
        assertTrue(dao.getChatMessages().contains(image));
        server.stop();
    }

    @Test
    public void galleryPhotoIsUploadedAndAFailedUploadBreaksNothing() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        NavigationAstroActivity a = launch(server);
        // Row 1 starts a chooser; the actual image request is carried in its EXTRA_INTENT.
        Intent chooser = pick(a, 1);
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // The file URI's bytes are a small JPEG registered with the shadow content resolver, so
        // opening the URI reads them.
        Uri uri = Uri.parse("file:///sdcard/DCIM/7.jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.idleUntil(() -> prefs.getAvailablePhotosCount(ctx) == 0);
        assertEquals(1, last(a).getMessageType());
        // Row count after the first upload, kept to show that the failed attempt adds no message.
        int shown = ((ListView) a.findViewById(R.id.messagesContainer)).getAdapter().getCount();

        // the app believes a photo is left, the server has none: 405; the provider gives no file path
        prefs.updateAvailablePhotosCount(ctx, 1);
        // A content URI under the media authority, so the app's lookup reaches NoPathProvider and
        // gets no path column.
        uri = Uri.parse("content://media/external/images/media/7");
        Robolectric.setupContentProvider(NoPathProvider.class, "media");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        // pick opens the dialog again, and the gallery choice is answered with the content URI.
        shadowOf(a).receiveResult(pick(a, 1), Activity.RESULT_OK, new Intent().setData(uri));
        // The failure shows only as a toast, so the wait is for a toast and not for the count.
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.try_again_laster), ShadowToast.getTextOfLatestToast());
        // The server still holds one file, so the refused upload stored nothing.
        assertEquals(1, server.state().getAsJsonObject("files").size());
        // The list keeps its length and the loading view is hidden again after the failure.
        assertEquals(shown, ((ListView) a.findViewById(R.id.messagesContainer)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
        server.stop();
    }
}
