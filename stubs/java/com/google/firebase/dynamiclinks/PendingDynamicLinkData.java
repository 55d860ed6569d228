// Stands in for Firebase's PendingDynamicLinkData so the app runs here; it only carries the deep
// link that FirebaseDynamicLinks.getDynamicLink read from the intent.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
