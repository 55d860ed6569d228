/*
 * Handles Firebase Cloud Messaging for the app. Incoming data messages whose action is
 * ANSWERRECEIVED or AVAILABLETOPICUPDATE become a local broadcast with action MyPushData. New
 * tokens are saved in shared preferences and sent to the server with the stored user id. The
 * broadcaster is obtained in onCreate, so it exists before onMessageReceived uses it. A separate
 * helper builds a system notification that opens NavigationAstroActivity.
 */
package com.beldatix.astrosolutions.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.activities.NavigationAstroActivity;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PushTokenDetails;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class SatoriologyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SFMessagingService";
    /**
     * Local broadcasts stay within the app's process, and receivers must register for the
     * MyPushData action to get them.
     */
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        // Obtained once per service instance and reused for every incoming message.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                Map<String, String> params = remoteMessage.getData();
                if (params != null && !params.isEmpty()) {
                    // Only the action key is read and other payload entries are ignored; a payload
                    // without an action sends no broadcast.
                    String action = params.get("action");
                    if (action != null &&
                            (action.equalsIgnoreCase("ANSWERRECEIVED") || action.equalsIgnoreCase("AVAILABLETOPICUPDATE"))) {
                        Intent intent = new Intent("MyPushData");
                        // Both accepted actions are sent with the same extra. For example, a
                        // payload with action AVAILABLETOPICUPDATE still reaches receivers as
                        // action ANSWERRECEIVED.
                        intent.putExtra("action", "ANSWERRECEIVED");
                        broadcaster.sendBroadcast(intent);
                    }
                }
            } catch (ClassCastException exception) {
                // Ignoring invalid payload
            }
        }

        remoteMessage.getNotification();
    }


    /**
     * Opens NavigationAstroActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the
     * task is brought forward and the activities above it are cleared. FLAG_ONE_SHOT lets the
     * pending intent fire only once.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, NavigationAstroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.profileicon)
                .setContentTitle("You have received a message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 0, each new notification replaces the one shown before instead of
        // stacking beside it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Saves the token and resends it only when no token is stored or the new token differs from
     * the stored one when letter case is ignored.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        boolean isAdded = false;
        String storedToken = SharedPreferenceUtility.getInstance().getPushToken(getBaseContext());

        if (storedToken == null) {
            isAdded = true;
            SharedPreferenceUtility.getInstance().savePushToken(getBaseContext(), token);
        } else if (!storedToken.equalsIgnoreCase(token)) {
            isAdded = true;
            SharedPreferenceUtility.getInstance().savePushToken(getBaseContext(), token);
        }

        if (isAdded) {
            sendRegistrationToServer();
        }
    }

    private void sendRegistrationToServer() {

        // While no user id is stored, nothing is sent, but the token stays saved locally.
        if (SharedPreferenceUtility.getInstance().getUserId(this) != null) {
            PushTokenDetails pushTokenDetails = new PushTokenDetails();
            pushTokenDetails.setUserId(SharedPreferenceUtility.getInstance().getUserId(this));
            pushTokenDetails.setDeviceToken(SharedPreferenceUtility.getInstance().getPushToken(getBaseContext()));
            UserDataNetworkService.getInstance().submitPushToken(pushTokenDetails, new DataResponseListener() {


                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onfailure(int code, Object body, String message) {

                    // Result code 0 shows no_internet, 209 shows invalid_user and 500 shows
                    // try_again_laster. Any other code, like success, shows nothing.
                    switch (code) {

                        case 0:
                            Toast.makeText(SatoriologyFirebaseMessagingService.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            break;

                        case 209:
                            Toast.makeText(SatoriologyFirebaseMessagingService.this, getString(R.string.invalid_user), Toast.LENGTH_LONG).show();
                            break;

                        case 500:
                            Toast.makeText(SatoriologyFirebaseMessagingService.this, getString(R.string.try_again_laster), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }
    }
}
