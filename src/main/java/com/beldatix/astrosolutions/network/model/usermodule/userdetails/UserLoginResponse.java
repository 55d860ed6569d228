/*
 * Plain data holder for a login reply, carrying the user's id and full name; both stay null unless
 * set.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * Reply to a login.
 */
public class UserLoginResponse {

    private String id;
    private String fullName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
