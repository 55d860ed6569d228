/*
 * Receives an AstroRequest's outcome: success with the request itself, or failure with a code, the
 * exception and any error body.
 */
package com.beldatix.astrosolutions.network;

public interface AstroRequestCallbackListener {

    void onRequestfailureOfAstroRequest(int code, Throwable t, String errorBody, AstroRequest astroRequest);
    void onRequestSuccessfulOfAstroRequest(AstroRequest astroRequest);
}
