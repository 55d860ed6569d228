package com.beldatix.astrosolutions.network.model.purchase;

/**
 * Asks for a Paytm order id and checksum for a pack.
 */
public class PayTMRequest {

    private String userId;
    private String packId;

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
}
