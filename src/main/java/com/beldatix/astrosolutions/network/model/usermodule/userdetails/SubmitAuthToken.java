/*
 * Pairs a user id with an auth token as two strings; both are null until set, and the class does
 * no checking.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * Sign-in token sent for login and auth.
 */
public class SubmitAuthToken {

    private String userId;
    private String authToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
