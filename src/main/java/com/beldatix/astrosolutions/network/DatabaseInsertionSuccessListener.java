/*
 * Two argument-free callbacks, one for success and one for failure, named for a database
 * insertion.
 */
package com.beldatix.astrosolutions.network;

public interface DatabaseInsertionSuccessListener {
    void onSuccess();
    void onFailure();
}
