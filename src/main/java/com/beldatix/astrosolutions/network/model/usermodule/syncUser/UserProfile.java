package com.beldatix.astrosolutions.network.model.usermodule.syncUser;

import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserDetails;

/**
 * The user's profile as the server keeps it: the submitted birth details and the phone number.
 */
public class UserProfile extends UserDetails {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
