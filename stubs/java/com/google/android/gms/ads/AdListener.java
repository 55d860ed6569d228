// Stands in for Google Mobile Ads' AdListener so the app runs here; empty callbacks that the local
// InterstitialAd calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
