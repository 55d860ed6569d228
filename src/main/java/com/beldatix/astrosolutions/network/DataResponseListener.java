/*
 * A callback pair that reports a response object on success, or a code, an object and a message on
 * failure.
 */
package com.beldatix.astrosolutions.network;

public interface DataResponseListener {
    void onfailure(int code, Object response, String message);
    void onSuccess(Object response);
}
