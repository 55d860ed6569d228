/*
 * Carries a user id and a time, both as plain strings that stay null until set.
 */
package com.beldatix.astrosolutions.network.model.purchase;

/**
 * Asks for the packs newer than time.
 */
public class PurchaseRequest {

    private String userId;
    private String time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
