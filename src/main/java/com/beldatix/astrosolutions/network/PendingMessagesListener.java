/*
 * Callback that receives a Realm query result of chat messages.
 */
package com.beldatix.astrosolutions.network;

import com.beldatix.astrosolutions.database.model.ChatMessage;

import io.realm.RealmResults;

public interface PendingMessagesListener {

    void getPendingMessages(RealmResults<ChatMessage> chats);
}
