// Stands in for Firebase's ShortDynamicLink so the app runs here; it only carries the short link
// that DynamicLink.Builder made locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
