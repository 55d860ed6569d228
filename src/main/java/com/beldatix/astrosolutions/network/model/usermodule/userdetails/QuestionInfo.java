/*
 * Holds a message from the user with its user id, category, type, client-side id and time. Unlike
 * MessageInfoList, client and time are primitives, so they default to false and 0 rather than
 * null. msg, msgType, category and clientMessageId carry the same names as MessageInfoList's
 * fields.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * A chat message posted by the user.
 */
public class QuestionInfo {

    private String userId;
    private boolean client;
    private int category;
    private String msg;
    private int msgType;
    private String clientMessageId;
    private long time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getClientMessageId() {
        return clientMessageId;
    }

    public void setClientMessageId(String clientMessageId) {
        this.clientMessageId = clientMessageId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
