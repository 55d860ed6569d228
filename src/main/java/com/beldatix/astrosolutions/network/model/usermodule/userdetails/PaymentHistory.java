/*
 * Holds when a payment was made, its amount and its status. packAmount and status are strings, so
 * no number formatting happens here, and createdAt is boxed, so it reads null when never set.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * One payment of the user; createdAt is epoch milliseconds.
 */
public class PaymentHistory {

    private Long createdAt;
    private String packAmount;
    private String status;

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getPackAmount() {
        return packAmount;
    }

    public void setPackAmount(String packAmount) {
        this.packAmount = packAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
