// Stands in for Firebase's FirebaseAnalytics so the app runs here; instead of sending events it
// writes each call as one Log.i line with tag "FirebaseAnalytics" (none while collection is off).
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private volatile boolean enabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            Log.i(TAG, "setAnalyticsCollectionEnabled true");
        }
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            Log.i(TAG, "logEvent " + name + " " + describe(params));
        }
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (enabled) {
            Log.i(TAG, "setCurrentScreen " + screenName);
        }
    }

    /** "Bundle[{k1=v1, k2=v2}]" with keys sorted, so lines are stable. */
    @SuppressWarnings("deprecation")
    private static String describe(Bundle params) {
        StringBuilder sb = new StringBuilder("Bundle[{");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        return sb.append("}]").toString();
    }
}
