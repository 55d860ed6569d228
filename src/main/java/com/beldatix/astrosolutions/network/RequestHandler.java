/*
 * Carries each API request from creation to result. makeRequest wraps a Retrofit call, its
 * DataResponseListener and its cache policy in an AstroRequest. A cache-only request reads the
 * disk cache at once; any other request goes to the APIQueueManager. This class is the request's
 * callback listener, so network and cache outcomes both arrive in its two callback methods.
 * Success notifies the listener, may cache the response under the request URL, and removes the
 * request from the queue. Failure may fall back to the cache, then removes the request, or moves
 * it to the failed queue for status 408 or 0. Cache reads and writes run on AsyncTask background
 * threads.
 */
package com.beldatix.astrosolutions.network;

import android.os.AsyncTask;
import android.util.Log;

import com.beldatix.astrosolutions.AstroApplication;
import com.beldatix.astrosolutions.utility.constant.IAppConstant;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;

public class RequestHandler implements AstroRequestCallbackListener {
    static RequestHandler requestHandlerObj;
    private APIQueueManager queueManagerObj = APIQueueManager.getSharedInstance();


    public static RequestHandler getSharedInstance() {
        if (requestHandlerObj == null) {
            requestHandlerObj = new RequestHandler();
        }
        return requestHandlerObj;
    }

    /**
     * Returns the lowercase hex MD5 digest of the string's bytes in the platform default charset,
     * 32 characters for the 16 digest bytes; any exception is printed and an empty string is
     * returned.
     */
    public static final String md5(final String s) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Integer.toHexString drops leading zeros, so byte 0x0A gives "a", which is padded
                // to "0a" to keep every byte at two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public void makeRequest(DataResponseListener dataResponseListenerObj, IAppConstant.IAPIQueue.CachePolicy cachePolicy, Call apiCall, long timeInterval, String requestedBody) {
        AstroRequest astroRequest = new AstroRequest();
        astroRequest.setListener(dataResponseListenerObj);
        astroRequest.setCachePolicy(cachePolicy);
        astroRequest.setApiCall(apiCall);
        astroRequest.setCachePolicy(cachePolicy);
        astroRequest.setTimeInterval(timeInterval);
        // Sends both network and cache results for this request back to this handler's callback
        // methods.
        astroRequest.setAstroRequestCallbackListener(this);
        if (requestedBody != null) {
            astroRequest.setBody(requestedBody);
        }

        // A cache-only request is never queued, so no network call is made for it; its result
        // comes only from getDataBasedOnCachePolicy.
        if (cachePolicy == IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_CACHE_ONLY) {
            try {
                getDataBasedOnCachePolicy(astroRequest);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            queueManagerObj.addRequestToQueue(astroRequest);
        }

    }


    @Override
    public void onRequestSuccessfulOfAstroRequest(final AstroRequest astroRequestObj) {
        final DataResponseListener dataResponseListener = astroRequestObj.getListener();
        if (dataResponseListener != null) {
            // The listener is told before any cache write is scheduled; a response that was read
            // from the cache reaches it as the cached String.
            dataResponseListener.onSuccess(astroRequestObj.getResponse());
        }

        switch (astroRequestObj.getCachePolicy()) {
            case GET_DATA_FROM_CACHE_AND_FETCH_URL_DATA_IN_BACKGROUND:
            case GET_DATA_FROM_URL_IF_FAIL_GET_DATA_FROM_CACHE:
                try {
                    // The request URL is the cache key; toJson lets a response that came from the
                    // cache be written back unchanged.
                    cacheJsonResponse(astroRequestObj.getApiCall().request().url().toString(), toJson(astroRequestObj.getResponse()), astroRequestObj.getCachePolicy());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case GET_DATA_FROM_CACHE_ONLY:
                break;
            case NO_CACHING_POLICY:
                break;
            case GET_DATA_FROM_URL_ONLY:
                // Only a time interval above 1000 leads to caching: 5000 is written, while 1000 or
                // 0 is not.
                if (astroRequestObj.getApiCall().request().url().toString() != null && astroRequestObj.getTimeInterval() > 1000) { //only cache if time stamp matters for api
                    try {
                        cacheJsonResponse(astroRequestObj.getApiCall().request().url().toString(), toJson(astroRequestObj.getResponse()), astroRequestObj.getCachePolicy());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }


        // Removal comes after every success, including results served from the cache.
        queueManagerObj.removeRequest(astroRequestObj);
    }

    @Override
    public void onRequestfailureOfAstroRequest(int responseCode, Throwable e, String errorBody, AstroRequest astroRequest) {

        // For these four policies, only a background-fetch request failing with 408 or 0 tries the
        // cache. Every other case calls onfailure with the status code, a null throwable and the
        // error body; for example, NO_CACHING_POLICY with 500 gives onfailure(500, null, body).
        switch (astroRequest.getCachePolicy()) {
            case GET_DATA_FROM_CACHE_AND_FETCH_URL_DATA_IN_BACKGROUND:
            case GET_DATA_FROM_URL_ONLY:
            case GET_DATA_FROM_CACHE_ONLY:
            case NO_CACHING_POLICY:
                // timeouts and connection failures fall back to the cache for background-fetch requests
                if ((responseCode == 408 || responseCode == 0) && (astroRequest.getCachePolicy() == IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_CACHE_AND_FETCH_URL_DATA_IN_BACKGROUND)) {

                    try {
                        getDataBasedOnCachePolicy(astroRequest);
                    } catch (NoSuchAlgorithmException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    DataResponseListener dataResponseListener = astroRequest.getListener();
                    if (dataResponseListener != null) {
                        dataResponseListener.onfailure(responseCode, null, errorBody);
                    }
                }
                break;
            // This policy tries the cache for any failure code; on a cache miss
            // getDataBasedOnCachePolicy reports nothing, so the listener gets neither success nor
            // failure.
            case GET_DATA_FROM_URL_IF_FAIL_GET_DATA_FROM_CACHE:
                try {
                    getDataBasedOnCachePolicy(astroRequest);
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            default:
                break;

        }
        Log.v("int responseCode ", "" + responseCode);


        // Status 408, and 0 (NetworkConnector's code for a transport failure), put the request in
        // the failed queue; any other code, such as 404, removes it.
        if (responseCode != 408 && responseCode != 0) {
            queueManagerObj.removeRequest(astroRequest);
        } else {
            queueManagerObj.addToFailedQueue(astroRequest);
        }


    }



    /**
     * The lookup runs on a background thread. The result is handled in onPostExecute on the main
     * thread. If the lookup throws, doInBackground returns null, as for a missing entry.
     */
    public void getDataBasedOnCachePolicy(final AstroRequest astroRequest) throws NoSuchAlgorithmException, IOException {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String cachedResponce = null;
                CacheManager cacheManagerObj = CacheManager.getSharedInstance();
                try {
                    // Looks up the request URL, the same key that cacheJsonResponse writes under,
                    // and passes the request's time interval along with it.
                    cachedResponce = cacheManagerObj.getCachedDataForRequest(astroRequest.getApiCall().request().url().toString(), astroRequest.getTimeInterval(), AstroApplication.getAstroContext());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cachedResponce;
            }

            @Override
            protected void onPostExecute(String cachedResponse) {
                // A miss still counts as success for a cache-only request, whose listener then
                // gets onSuccess(null); for other policies a miss ends with no callback.
                if (cachedResponse != null || astroRequest.getCachePolicy() == IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_CACHE_ONLY) {
                    astroRequest.setResponse(cachedResponse);
                    astroRequest.getAstroRequestCallbackListener().onRequestSuccessfulOfAstroRequest(astroRequest);
                }
            }
        }.execute();

    }


    /**
     * The JSON text of a response; a response read from the cache is that text already.
     */
    private static String toJson(Object response) {
        return response instanceof String ? (String) response : new Gson().toJson(response);
    }

    /**
     * Schedules the write and returns at once; exceptions during the write are printed, not
     * thrown, so the caller never learns whether the write failed.
     */
    public void cacheJsonResponse(final String url, final String jsonResponse, IAppConstant.IAPIQueue.CachePolicy cachePolicy) throws NoSuchAlgorithmException, IOException {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                CacheManager cacheManagerObj = CacheManager.getSharedInstance();
                try {
                    cacheManagerObj.cacheJSONToDisk(jsonResponse, url, AstroApplication.getAstroContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

    }
}
