/*
 * Declares no methods or constants, so implementing it adds no behaviour.
 */
package com.beldatix.astrosolutions.network.Requests;

public interface BaseRequests {

}
