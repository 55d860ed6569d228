/*
 * Plain data holder for one change in a user's topics: the time it happened, the topicAdded number
 * and a status string, each read and written through its own getter and setter.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * One change of the user's topics; createdAt is epoch milliseconds.
 */
public class TopicHistory {

    private Long createdAt;
    /**
     * Boxed Integer, so it stays null until set or until a reply supplies it.
     */
    private Integer topicAdded;
    private String status;

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getTopicAdded() {
        return topicAdded;
    }

    public void setTopicAdded(Integer topicAdded) {
        this.topicAdded = topicAdded;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
