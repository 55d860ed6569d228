/*
 * Carries an orderId and a cksum string, with getters, setters and a toString for display.
 */
package com.beldatix.astrosolutions.network.model.purchase;

public class PayTMResponse {

    private String orderId;
    private String cksum;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCksum() {
        return cksum;
    }

    public void setCksum(String cksum) {
        this.cksum = cksum;
    }

    @Override
    public String toString() {
        // Quotes each field, so orderId "42" with a null cksum renders as
        // PayTMResponse{orderId='42', cksum='null'}.
        return "PayTMResponse{" +
                "orderId='" + orderId + '\'' +
                ", cksum='" + cksum + '\'' +
                '}';
    }
}
