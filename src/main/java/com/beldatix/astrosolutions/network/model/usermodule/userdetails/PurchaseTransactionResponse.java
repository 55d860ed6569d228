/*
 * Holds the same three Integer counts as PostQuestionResponse, under the same names, without its
 * time or message list; each field is null until set.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

public class PurchaseTransactionResponse {

    /**
     * Boxed Integer, so check for null before arithmetic: a value of 3 read into an int works,
     * while null throws NullPointerException.
     */
    private Integer availableQuestions;
    private Integer availablePhotoUpload;
    private Integer freeTextAllowedPerQuestions;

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

    public Integer getAvailablePhotoUpload() {
        return availablePhotoUpload;
    }

    public void setAvailablePhotoUpload(Integer availablePhotoUpload) {
        this.availablePhotoUpload = availablePhotoUpload;
    }
}
