// Stands in for Firebase's FirebaseDynamicLinks so the app runs here; links are built and read
// locally (see DynamicLink.Builder) and no link service is contacted.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * Reads the intent's data: the "link" query parameter of a long link (prefix/?link=...) or
     * else the data itself is the deep link; no data gives a successful Task with a null result.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        Uri deepLink = link != null && !link.isEmpty() ? Uri.parse(link) : data;
        return Tasks.forResult(new PendingDynamicLinkData(deepLink));
    }
}
