/*
 * A Realm-persisted chat message keyed by messageId. It holds the text, a timestamp kept as a
 * string, a sender flag, category and type codes, a client-side id and a pending flag. It also
 * holds a compound id that the version 0 migration backfills from messageId for stores created
 * before that field existed.
 */
package com.beldatix.astrosolutions.database.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChatMessage extends RealmObject {

    private String message;
    private int messageType;
    /**
     * Stored as text, so sorting on this column orders by string, not by time.
     */
    private String messageDateTime;
    /**
     * Primary key, so each stored message needs a distinct messageId, and Realm rejects a second
     * row with the same value.
     */
    @PrimaryKey
    private String messageId;
    private boolean isMe;
    private int categoryId;
    private String clientMessageId;
    private boolean isPending;
    /**
     * Added by MyRealmMigration; its name must stay equal to ITable's CompoundChatMessageID
     * string.
     */
    private String compundChatMessageID;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageDateTime() {
        return messageDateTime;
    }

    public void setMessageDateTime(String messageDateTime) {
        this.messageDateTime = messageDateTime;
    }

    public String getClientMessageId() {
        return clientMessageId;
    }

    public void setClientMessageId(String clientMessageId) {
        this.clientMessageId = clientMessageId;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean pending) {
        isPending = pending;
    }

    public String getCompundChatMessageID() {
        return compundChatMessageID;
    }

    public void setCompundChatMessageID(String compundChatMessageID) {
        this.compundChatMessageID = compundChatMessageID;
    }
}
