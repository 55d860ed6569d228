// Stands in for Google's AppInviteInvitation so the app runs here; build() makes a plain intent with
// action ACTION_APP_INVITE carrying the values as extras (no invite service handles it), and
// getInvitationIds reads the ids back from a result intent.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
    public static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
    public static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    public static final String EXTRA_CALL_TO_ACTION_TEXT = "com.google.android.gms.appinvite.CALL_TO_ACTION_TEXT";
    public static final String RESULT_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(RESULT_INVITATION_IDS);
        return ids != null ? ids : new String[0];
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION_APP_INVITE);

        public IntentBuilder(CharSequence title) {
            intent.putExtra(EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra(EXTRA_DEEP_LINK, deepLink);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra(EXTRA_CALL_TO_ACTION_TEXT, text);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
