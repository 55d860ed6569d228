/*
 * Sends three strings together: user id, device id and time. Because time is a string, any
 * conversion from a numeric timestamp happens before setTime.
 */
package com.beldatix.astrosolutions.network.model.usermodule.syncUser;

/**
 * Asks for everything newer than time.
 */
public class SyncRequest {

    private String userId;
    private String deviceId;
    private String time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
