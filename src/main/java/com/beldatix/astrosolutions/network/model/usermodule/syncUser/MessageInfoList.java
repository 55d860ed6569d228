/*
 * Carries one message's id, text, type, category, client flag, client-side id and creation time.
 * msgType and category are primitive ints and read 0 when never set, while isClientGen and
 * createdAt are boxed and read null, so callers must check them before unboxing.
 */
package com.beldatix.astrosolutions.network.model.usermodule.syncUser;

/**
 * A chat message as the server sends it; createdAt is epoch milliseconds.
 */
public class MessageInfoList {

    private String id;
    private String msg;
    private int msgType;
    private int category;
    private Boolean isClientGen;
    private String clientMessageId;
    private Long createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * The boxed value is returned, so using it directly as a condition throws when it was never
     * set.
     */
    public Boolean getIsClientGen() {
        return isClientGen;
    }

    public void setIsClientGen(Boolean isClientGen) {
        this.isClientGen = isClientGen;
    }

    public String getClientMessageId() {
        return clientMessageId;
    }

    public void setClientMessageId(String clientMessageId) {
        this.clientMessageId = clientMessageId;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }
}
