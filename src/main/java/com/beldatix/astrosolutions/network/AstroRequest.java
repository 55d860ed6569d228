/*
 * Carries one API call through the queue: the Retrofit Call to run, how to use the cache for it,
 * and the listeners, response object, response code and body that are filled in or read while it
 * is handled. APIQueueManager reads apiCall's URL and method and swaps in a clone before each
 * resubmission, so apiCall should be set before a request is queued.
 */
package com.beldatix.astrosolutions.network;

import com.beldatix.astrosolutions.utility.constant.IAppConstant;

import retrofit2.Call;

public class AstroRequest {
    private AstroRequestCallbackListener astroRequestCallbackListener;
    private Call apiCall;
    private Object response;
    private DataResponseListener dataResponseListener;
    private long timeInterval;
    public String body;
    private int responseCode;
    /**
     * APIQueueManager reads this only for GET requests; it has no effect on POST or DELETE.
     */
    private IAppConstant.IAPIQueue.CachePolicy cachePolicy;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public DataResponseListener getDataResponseListener() {
        return dataResponseListener;
    }

    public void setDataResponseListener(DataResponseListener dataResponseListener) {
        this.dataResponseListener = dataResponseListener;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    /**
     * This pair reads and writes the same field as getDataResponseListener and
     * setDataResponseListener, so either pair sets the one listener.
     */
    public DataResponseListener getListener() {
        return dataResponseListener;
    }

    public void setListener(DataResponseListener dataResponseListener) {
        this.dataResponseListener = dataResponseListener;
    }

    public IAppConstant.IAPIQueue.CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(IAppConstant.IAPIQueue.CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public AstroRequestCallbackListener getAstroRequestCallbackListener() {
        return astroRequestCallbackListener;
    }

    public void setAstroRequestCallbackListener(AstroRequestCallbackListener astroRequestCallbackListener) {
        this.astroRequestCallbackListener = astroRequestCallbackListener;
    }

    public Call getApiCall() {
        return apiCall;
    }

    /**
     * Replaced with a clone by APIQueueManager on retries, so a reference held from before a
     * resubmission is the old, spent Call.
     */
    public void setApiCall(Call apiCall) {
        this.apiCall = apiCall;
    }
}
