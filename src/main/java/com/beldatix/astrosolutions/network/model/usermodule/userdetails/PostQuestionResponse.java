/*
 * Carries three Integer counts, a Long time and an ArrayList of MessageInfoList entries, each with
 * a getter and setter; all five stay null until set.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

import com.beldatix.astrosolutions.network.model.usermodule.syncUser.MessageInfoList;

import java.util.ArrayList;

public class PostQuestionResponse {
    /**
     * Integer, not int, so a missing value is null; assigning it to an int throws
     * NullPointerException on unboxing.
     */
    private Integer availableQuestions;
    private Integer availablePhotoUpload;
    private Integer freeTextAllowedPerQuestions;
    private Long time;
    /**
     * Has no access modifier, so code in this package can read or replace the list directly
     * without going through the getter or setter.
     */
    ArrayList<MessageInfoList> messageInfoList;

    public Integer getAvailableQuestions() {
        return availableQuestions;
    }

    public void setAvailableQuestions(Integer availableQuestions) {
        this.availableQuestions = availableQuestions;
    }

    public Integer getFreeTextAllowedPerQuestions() {
        return freeTextAllowedPerQuestions;
    }

    public void setFreeTextAllowedPerQuestions(Integer freeTextAllowedPerQuestions) {
        this.freeTextAllowedPerQuestions = freeTextAllowedPerQuestions;
    }



    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public ArrayList<MessageInfoList> getMessageInfoList() {
        return messageInfoList;
    }

    public void setMessageInfoList(ArrayList<MessageInfoList> messageInfoList) {
        this.messageInfoList = messageInfoList;
    }

    public Integer getAvailablePhotoUpload() {
        return availablePhotoUpload;
    }

    public void setAvailablePhotoUpload(Integer availablePhotoUpload) {
        this.availablePhotoUpload = availablePhotoUpload;
    }
}
