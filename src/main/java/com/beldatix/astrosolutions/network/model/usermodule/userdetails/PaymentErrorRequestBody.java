/*
 * Four strings: user id, channel, error code and error message. Because errorCode is a string it
 * holds named codes and numbers turned into text alike, and each field stays null until its setter
 * is called.
 */
package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

/**
 * A failed payment reported to the server.
 */
public class PaymentErrorRequestBody {

    private String userId;
    private String channel;
    private String errorCode;
    private String errorMsg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
