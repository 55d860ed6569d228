/*
 * Sends an AstroRequest's Retrofit call asynchronously through one shared instance and reports the
 * outcome to the callback listener stored on that request. A successful HTTP response stores the
 * body on the request before success is reported. A non-successful status reports failure with
 * that status code and the error body's toString(). A transport failure reports code 0 with the
 * exception message.
 */
package com.beldatix.astrosolutions.network;

import com.beldatix.astrosolutions.network.model.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkConnector {
    public static final String TAG = "NetworkConnector";

    private NetworkConnector() {
    }

    private static NetworkConnector networkConnector;

    /**
     * Created on the first call and returned on every later call; the constructor is private, so
     * this is the only way to get an instance.
     */
    public static NetworkConnector getInstance() {
        if(networkConnector == null) {
            networkConnector = new NetworkConnector();
        }
        return networkConnector;
    }

    public void makeAPIRequest( AstroRequest request) {
        makeAPIRequestFromServer(request);
    }


    private void makeAPIRequestFromServer( final AstroRequest astroRequest) {

        // making the call using retrofit
        astroRequest.getApiCall().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    astroRequest.setResponse(response.body());
                    astroRequest.getAstroRequestCallbackListener().onRequestSuccessfulOfAstroRequest(astroRequest);
                } else {
                    astroRequest.getAstroRequestCallbackListener().onRequestfailureOfAstroRequest(response.code(), null, response.errorBody().toString(), astroRequest);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A transport failure has no HTTP status, so 0 is passed as the code;
                // RequestHandler handles 0 the same as 408 and moves the request to the failed
                // queue.
                astroRequest.getAstroRequestCallbackListener().onRequestfailureOfAstroRequest(0, null, t.getMessage(), astroRequest);
            }
        });

    }
}
