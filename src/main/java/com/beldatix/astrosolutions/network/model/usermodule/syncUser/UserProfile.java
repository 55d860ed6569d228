package com.beldatix.astrosolutions.network.model.usermodule.syncUser;

/**
 * The user's profile as the server keeps it.
 */
public class UserProfile {

    private String id;
    private String fullName;
    private String gender;
    private String dob;
    private String tob;
    private Boolean isTimeAccurate;
    private String cityState;
    private String country;
    private String phone;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getTob() {
        return tob;
    }

    public void setTob(String tob) {
        this.tob = tob;
    }

    public Boolean getIsTimeAccurate() {
        return isTimeAccurate;
    }

    public void setIsTimeAccurate(Boolean isTimeAccurate) {
        this.isTimeAccurate = isTimeAccurate;
    }

    public String getCityState() {
        return cityState;
    }

    public void setCityState(String cityState) {
        this.cityState = cityState;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
