/*
 * Holds two strings, referral and referee, set independently; nothing here checks that they differ
 * or that either is set.
 */
package com.beldatix.astrosolutions.network.model.usermodule.referral;

/**
 * Who joined (referral) through whose invitation (referee).
 */
public class ReferralRequest {

    private String referral;
    private String referee;

    public String getReferral() {
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public String getReferee() {
        return referee;
    }

    public void setReferee(String referee) {
        this.referee = referee;
    }
}
