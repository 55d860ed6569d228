/*
 * Reacts to a new Firebase Cloud Messaging token by comparing it with the token kept in shared
 * preferences. When no token is stored or the new one differs, it saves the token and then sends
 * it to the server through UserDataNetworkService, together with the stored user id. Failures
 * reported back by the network callback are shown as long toasts, chosen by result code.
 */
package com.beldatix.astrosolutions.notifications;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PushTokenDetails;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.firebase.messaging.FirebaseMessagingService;

public class SatoriologyFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = "SFInstanceIdService";

    @Override
    public void onNewToken(@NonNull String refreshedToken) {

        // Set only when the token is new or changed, so an unchanged token causes no save and no
        // network call.
        boolean isAdded = false;
        String storedToken = SharedPreferenceUtility.getInstance().getPushToken(getBaseContext());
        Log.v(TAG, "refreshedToken: " + refreshedToken);
        Log.v(TAG, "storedToken: " + storedToken);

        // A missing stored token, or one that differs in more than letter case, leads to a save;
        // tokens equal when case is ignored are left as they are and not resent.
        if (storedToken == null) {
            isAdded = true;
            SharedPreferenceUtility.getInstance().savePushToken(getBaseContext(), refreshedToken);
        } else if (!storedToken.equalsIgnoreCase(refreshedToken)) {
            isAdded = true;
            SharedPreferenceUtility.getInstance().savePushToken(getBaseContext(), refreshedToken);
        }

        if (isAdded) {
            sendRegistrationToServer();
        }
    }


    /**
     * Sends only when a user id is stored. The token it sends is read back from preferences, so
     * the save in onNewToken must happen before this call.
     */
    private void sendRegistrationToServer() {

        if(SharedPreferenceUtility.getInstance().getUserId(this)!=null) {
            PushTokenDetails pushTokenDetails = new PushTokenDetails();
            pushTokenDetails.setUserId(SharedPreferenceUtility.getInstance().getUserId(this));
            pushTokenDetails.setDeviceToken(SharedPreferenceUtility.getInstance().getPushToken(getBaseContext()));
            UserDataNetworkService.getInstance().submitPushToken(pushTokenDetails, new DataResponseListener() {


                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onfailure(int code, Object body, String message) {

                    // Codes other than 0, 209 and 500 show nothing, and onSuccess does nothing
                    // either.
                    switch (code) {

                        case 0:
                            Toast.makeText(SatoriologyFirebaseInstanceIdService.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            break;

                        case 209:
                            Toast.makeText(SatoriologyFirebaseInstanceIdService.this, getString(R.string.invalid_user), Toast.LENGTH_LONG).show();
                            break;

                        case 500:
                            Toast.makeText(SatoriologyFirebaseInstanceIdService.this, getString(R.string.try_again_laster), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }
    }

}
