/*
 * Holds user id, feedback text and rating, all as strings, so a numeric rating such as 3.5 has to
 * be turned into text before setRating.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * Contact-us feedback with its rating.
 */
public class FeedbackRequest {

    private String userId;
    private String feedback;
    private String rating;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
