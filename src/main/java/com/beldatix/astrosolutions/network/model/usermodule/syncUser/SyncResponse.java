/*
 * Bundles counts, limits, a time value, a list of MessageInfoList entries, a UserProfile and three
 * reward flags into one object, with a getter and setter for each field. The numeric fields are
 * boxed Longs and the object fields are references, so each reads as null until its setter runs.
 * The three booleans read as false until set.
 */
package com.beldatix.astrosolutions.network.model.usermodule.syncUser;

import java.util.List;

public class SyncResponse {
    /**
     * Fields with matching names are Long here but Integer in PostQuestionResponse and
     * PurchaseTransactionResponse, so copying between them needs explicit conversion, for example
     * intValue() or Long.valueOf.
     */
    private Long availableQuestions;
    private Long availablePhotoUpload;
    private Long freeTextAllowedPerQuestions;
    private Long maxTextAllowed;
    private Long mostRecentPackCreatedDate;
    /**
     * Boxed Long; unboxing it into a long while it is null throws NullPointerException.
     */
    private Long time;
    /**
     * Explicitly null, so an unset response yields null rather than an empty list from
     * getMessageInfoList.
     */
    private List<MessageInfoList> messageInfoList = null;
    private UserProfile userProfile;
    /**
     * Primitive booleans default to false, so a flag that is never set reads false rather than
     * null.
     */
    private boolean viewAdsRewardOnPlatform;
    private boolean referralRewardOnPlatform;
    private boolean referralGratifyDisableForUser;

    public boolean isViewAdsRewardOnPlatform() {
        return viewAdsRewardOnPlatform;
    }

    public void setViewAdsRewardOnPlatform(boolean viewAdsRewardOnPlatform) {
        this.viewAdsRewardOnPlatform = viewAdsRewardOnPlatform;
    }

    public boolean isReferralRewardOnPlatform() {
        return referralRewardOnPlatform;
    }

    public void setReferralRewardOnPlatform(boolean referralRewardOnPlatform) {
        this.referralRewardOnPlatform = referralRewardOnPlatform;
    }

    public boolean isReferralGratifyDisableForUser() {
        return referralGratifyDisableForUser;
    }

    public void setReferralGratifyDisableForUser(boolean referralGratifyDisableForUser) {
        this.referralGratifyDisableForUser = referralGratifyDisableForUser;
    }


    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<MessageInfoList> getMessageInfoList() {
        return messageInfoList;
    }

    public void setMessageInfoList(List<MessageInfoList> messageInfoList) {
        this.messageInfoList = messageInfoList;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getAvailableQuestions() {
        return availableQuestions;
    }

    public void setAvailableQuestions(Long availableQuestions) {
        this.availableQuestions = availableQuestions;
    }


    public Long getFreeTextAllowedPerQuestions() {
        return freeTextAllowedPerQuestions;
    }

    public void setFreeTextAllowedPerQuestions(Long freeTextAllowedPerQuestions) {
        this.freeTextAllowedPerQuestions = freeTextAllowedPerQuestions;
    }

    public Long getMostRecentPackCreatedDate() {
        return mostRecentPackCreatedDate;
    }

    public void setMostRecentPackCreatedDate(Long mostRecentPackCreatedDate) {
        this.mostRecentPackCreatedDate = mostRecentPackCreatedDate;
    }

    public Long getAvailablePhotoUpload() {
        return availablePhotoUpload;
    }

    public void setAvailablePhotoUpload(Long availablePhotoUpload) {
        this.availablePhotoUpload = availablePhotoUpload;
    }

    public Long getMaxTextAllowed() {
        return maxTextAllowed;
    }

    public void setMaxTextAllowed(Long maxTextAllowed) {
        this.maxTextAllowed = maxTextAllowed;
    }
}
