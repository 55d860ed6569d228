/*
 * Pairs a user id with a device token; both are plain strings, null until set, and nothing here
 * checks or trims them.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * Push token registered for a user.
 */
public class PushTokenDetails {

    private String userId;
    private String deviceToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
