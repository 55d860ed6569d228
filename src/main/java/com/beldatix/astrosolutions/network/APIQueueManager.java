/*
 * A process-wide dispatcher that throttles network requests across three stacks: in-flight work,
 * pending requests bumped out when work is full, and failed requests kept for retry.
 * addRequestToQueue drops a request whose URL already sits in the working stack; otherwise it
 * starts the request. For GET, makeRequest consults the disk cache according to the request's
 * cache policy. Failures go through addToFailedQueue. doProcessFailedQueue,
 * flushFailedQueueAndAddToWQ and removeRequest resubmit stored requests with a cloned Call,
 * because a Retrofit Call can be executed only once.
 */
package com.beldatix.astrosolutions.network;

import android.app.Activity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

public class APIQueueManager {

    /**
     * Created lazily by getSharedInstance and shared by every caller.
     */
    static APIQueueManager apiQueueManagerObj;
    int sizeOfPendingqQueue = 50;
    /**
     * Because the check is size <= maxQueueSize, the working stack reaches 13 entries before new
     * requests start displacing others.
     */
    int maxQueueSize = 12;
    private Stack<AstroRequest> mainWorkingRequestsStack = new Stack<AstroRequest>();
    private Stack<AstroRequest> pendingRequestsStack = new Stack<AstroRequest>();
    private Stack<AstroRequest> failedRequestsStack = new Stack<AstroRequest>();

    public static APIQueueManager getSharedInstance() {
        if (apiQueueManagerObj == null) {
            apiQueueManagerObj = new APIQueueManager();
        }
        return apiQueueManagerObj;
    }

    public void addRequestToQueue(AstroRequest requestObject) {
        if (requestObject != null) {
            boolean isURLAlreadyExistsInMainWorkingQueue = false;

            for (int index = 0; index < mainWorkingRequestsStack.size(); index++) {
                AstroRequest checkRequestObj = mainWorkingRequestsStack.get(index);
                // Duplicates are found by full URL string compared case-insensitively, so a second
                // request to the same URL is dropped even if its method or body differs.
                if (checkRequestObj.getApiCall().request().url().toString().equalsIgnoreCase(requestObject.getApiCall().request().url().toString())) {
                    isURLAlreadyExistsInMainWorkingQueue = true;
                    break;
                }
            }

            if (!isURLAlreadyExistsInMainWorkingQueue) {
                if (mainWorkingRequestsStack.size() <= maxQueueSize) {
                    mainWorkingRequestsStack.add(requestObject);
                    makeRequest(requestObject);
                } else {
                    // When work is full (size 13), the newest working request is popped, giving
                    // 12; the recursive call then fits the new request and starts it, and the
                    // popped one is parked in pending.
                    if (!pendingRequestsStack.contains(requestObject)) {
                        AstroRequest objectToBeReplacedWithTail = mainWorkingRequestsStack.lastElement();
                        mainWorkingRequestsStack.removeElement(mainWorkingRequestsStack.lastElement());
                        addRequestToQueue(requestObject);
                        pendingRequestsStack.add(objectToBeReplacedWithTail);
                    }
                }
            }
        }
    }

    private void makeRequest(AstroRequest requestObject) {
        if (requestObject != null && requestObject.getApiCall() != null && requestObject.getApiCall().request() != null) {
            // Other HTTP methods, such as PUT, are not dispatched here.
            if (requestObject.getApiCall().request().method().equals("GET")) {
                makeGETRequest(requestObject);
            } else if (requestObject.getApiCall().request().method().equals("POST")) {
                makePOSTRequest(requestObject);
            } else if (requestObject.getApiCall().request().method().equals("DELETE")) {
                makeDELETERequest(requestObject);
            }
        }
    }

    private void makePOSTRequest(AstroRequest requestObject) {
        NetworkConnector.getInstance().makeAPIRequest(requestObject);
    }


    private void makeDELETERequest(AstroRequest requestObject) {
        NetworkConnector.getInstance().makeAPIRequest(requestObject);
    }

    private void makeGETRequest(AstroRequest requestObject) {

        // Cache-only reads the cache and stops, and cache-and-background reads the cache and then
        // also hits the network; the other three policies go straight to the network. A null
        // policy throws when switched on.
        switch (requestObject.getCachePolicy()) {
            case GET_DATA_FROM_CACHE_ONLY:
                try {
                    RequestHandler.getSharedInstance().getDataBasedOnCachePolicy(requestObject);

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case GET_DATA_FROM_CACHE_AND_FETCH_URL_DATA_IN_BACKGROUND:
                try {
                    RequestHandler.getSharedInstance().getDataBasedOnCachePolicy(requestObject);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NetworkConnector.getInstance().makeAPIRequest(requestObject);
                break;
            case GET_DATA_FROM_URL_IF_FAIL_GET_DATA_FROM_CACHE:
                NetworkConnector.getInstance().makeAPIRequest(requestObject);
                break;
            case GET_DATA_FROM_URL_ONLY:
                NetworkConnector.getInstance().makeAPIRequest(requestObject);
                break;
            case NO_CACHING_POLICY:
                NetworkConnector.getInstance().makeAPIRequest(requestObject);
                break;
        }
    }

    public void addToFailedQueue(AstroRequest requestObject) {
        // A failed request is kept once per URL, compared case-insensitively, but it always leaves
        // the working stack, so its slot is freed either way.
        boolean isURLAlreadyExistsInFailedQueue = false;
        for (int index = 0; index < failedRequestsStack.size(); index++) {
            AstroRequest checkRequestObj = failedRequestsStack.get(index);

            if (checkRequestObj.getApiCall().request().url().toString().equalsIgnoreCase(requestObject.getApiCall().request().url().toString())) {
                isURLAlreadyExistsInFailedQueue = true;
                break;
            }
        }
        if (!isURLAlreadyExistsInFailedQueue) {
            failedRequestsStack.push(requestObject);
        }
        mainWorkingRequestsStack.remove(requestObject);
    }

    /**
     * Failed requests take priority: if any exist, all are resubmitted and the failed stack is
     * emptied; only when none exist is a single pending request promoted.
     */
    public void doProcessFailedQueue() {

        if (!failedRequestsStack.isEmpty()) {
            for (int index = 0; index < failedRequestsStack.size(); index++) {
                AstroRequest requestObject = failedRequestsStack.get(index);

                // The Call is cloned because a Retrofit Call that has already run cannot be
                // executed again.
                requestObject.setApiCall(requestObject.getApiCall().clone());
                addRequestToQueue(requestObject);
            }
            // Cleared after the loop so that the indexes being walked don't shift.
            failedRequestsStack.clear();
        } else {
            if (!pendingRequestsStack.isEmpty()) {
                // Stack.add appends at the end, so index 0 is the oldest pending entry and pending
                // requests are promoted first in, first out.
                AstroRequest requestObject = pendingRequestsStack.get(0);
                requestObject.setApiCall(requestObject.getApiCall().clone());
                pendingRequestsStack.remove(requestObject);
                addRequestToQueue(requestObject);
            }
        }

    }

    public void cancelRequest(Activity activity) {
    }

    /**
     * Drops a finished request wherever it is, then refills one working slot: from pending if
     * pending was non-empty on entry, otherwise from failed. For example, if pending holds only
     * this request, it is removed, nothing is promoted, and the failed stack is not consulted.
     */
    public void removeRequest(AstroRequest requestObject) {
        if (mainWorkingRequestsStack.contains(requestObject)) {
            mainWorkingRequestsStack.remove(requestObject);
        }
        if (!pendingRequestsStack.isEmpty()) {
            if (pendingRequestsStack.contains(requestObject))
                pendingRequestsStack.remove(requestObject);

            if (pendingRequestsStack.size() > 0) {
                AstroRequest pendingRequestObject = pendingRequestsStack.get(0);
                pendingRequestObject.setApiCall(pendingRequestObject.getApiCall().clone());
                pendingRequestsStack.remove(pendingRequestObject);
                addRequestToQueue(pendingRequestObject);
            }

        } else if (!failedRequestsStack.isEmpty()) {
            if (failedRequestsStack.contains(requestObject))
                failedRequestsStack.remove(requestObject);

            if (failedRequestsStack.size() > 0) {
                AstroRequest failedRequestObject = failedRequestsStack.get(0);
                failedRequestObject.setApiCall(failedRequestObject.getApiCall().clone());
                failedRequestsStack.remove(failedRequestObject);
                addRequestToQueue(failedRequestObject);
            }
        }
    }

    /**
     * Resubmits every failed request with a fresh clone of its Call, then empties the failed stack.
     */
    public void flushFailedQueueAndAddToWQ() {
        if (!failedRequestsStack.isEmpty()) {
            for (int index = 0; index < failedRequestsStack.size(); index++) {
                AstroRequest requestObject = failedRequestsStack.get(index);
                requestObject.setApiCall(requestObject.getApiCall().clone());
                addRequestToQueue(requestObject);
            }
            failedRequestsStack.clear();
        }
    }

    /**
     * Moves every in-flight request to the failed stack without addToFailedQueue's URL check, so
     * one URL can appear twice there; a later flush clones both, and addRequestToQueue drops the
     * repeat.
     */
    public void addRequestsToFailedQueue() {
        if (!mainWorkingRequestsStack.isEmpty()) {
            for (int index = 0; index < mainWorkingRequestsStack.size(); index++) {
                AstroRequest requestObject = mainWorkingRequestsStack.get(index);
                failedRequestsStack.add(requestObject);
            }
            mainWorkingRequestsStack.clear();
        }
    }
}
