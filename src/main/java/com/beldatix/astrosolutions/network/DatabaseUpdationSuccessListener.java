/*
 * A single callback carrying one boolean flag, named for whether a chat message was updated.
 */
package com.beldatix.astrosolutions.network;

public interface DatabaseUpdationSuccessListener {
    void hasUpdatedChatMessage(boolean hasUpdatedChatMessage);
}
