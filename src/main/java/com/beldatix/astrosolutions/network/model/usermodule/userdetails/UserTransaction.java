/*
 * Plain data holder for one finished payment: the user and pack it belongs to, the order and
 * transaction ids, and the channel it went through. Every field is a String that stays null until
 * set, and the setters store whatever they are given without checking it.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * A completed payment sent for the server to credit the pack.
 */
public class UserTransaction {

    private String userId;
    private String packId;
    private String orderId;
    private String transactionId;
    private String channel;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
