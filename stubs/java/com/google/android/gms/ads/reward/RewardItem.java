// Stands in for Google Mobile Ads' RewardItem so the app runs here; the local rewarded ad hands out
// one of type "topic", amount 1.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
