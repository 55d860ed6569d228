/*
 * Reads and writes ChatMessage objects in the Realm held by GenericDAO. New messages are copied in
 * by asynchronous transactions whose outcome reaches a DatabaseInsertionSuccessListener. Updates,
 * deletes and the pending-message lookup run as synchronous transactions on the calling thread.
 * Messages flagged isPending are matched by client id in updateChatMessage, which records the
 * server's id and time and clears the flag, and fetchPendingMessages hands the still-pending ones
 * to a listener. Reads return Realm-managed objects, so they belong to the thread that owns
 * mRealm.
 */
package com.beldatix.astrosolutions.database;

import android.content.Context;

import com.beldatix.astrosolutions.database.model.ChatMessage;
import com.beldatix.astrosolutions.network.DatabaseInsertionSuccessListener;
import com.beldatix.astrosolutions.network.DatabaseUpdationSuccessListener;
import com.beldatix.astrosolutions.network.PendingMessagesListener;
import com.beldatix.astrosolutions.utility.Logs;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ChatMessagesDAO extends GenericDAO<ChatMessage> {

    /**
     * Log tag for every Logs call in this class.
     */
    String TAG = "ChatMessagesDAO";

    public ChatMessagesDAO(Realm realm) {
        // Passes the constant's name, CHAT_MESSAGE_INFO, as the table name, while the queries
        // below select by ChatMessage.class.
        super(realm, Table.CHAT_MESSAGE_INFO.name());
    }

    /*
     * Update a chat message info to realm
     * */
    public void updateChatMessage(final String clientMessageId,final String messageCreationTime,final String messageId, final DatabaseUpdationSuccessListener updationSuccessListener) {
        // Synchronous transaction: the edits commit before this method returns. The listener is
        // called inside the transaction, before the commit, exactly once per call.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only pending messages are scanned, so a message that has already been confirmed
                // is never updated again.
                RealmResults<ChatMessage> results = realm.where(ChatMessage.class).equalTo("isPending", true).findAll();
                // Mark the pending message with the matching client id as sent
                if(results!=null && results.size()>0) {
                    boolean isUpdated=false;
                    for (ChatMessage chatMessage: results){
                        // Case-insensitive match on client id, and a null clientMessageId matches
                        // nothing. Only the first match is changed because the loop breaks.
                        if (chatMessage.getClientMessageId().equalsIgnoreCase(clientMessageId)) {
                            // Example: a pending message with client id c1 and
                            // updateChatMessage(c1, t, m9, l) ends with compound id m9, time t and
                            // isPending false, and l receives true.
                            chatMessage.setCompundChatMessageID(messageId);
                            chatMessage.setMessageDateTime(messageCreationTime);
                            chatMessage.setPending(false);
                            updationSuccessListener.hasUpdatedChatMessage(true);
                            isUpdated=true;
                            break;
                        }
                    }
                    // Reached when pending messages exist but none has this client id.
                    if (!isUpdated){
                        updationSuccessListener.hasUpdatedChatMessage(false);
                    }
                    Logs.i(TAG,"Chats updated");
                } else {
                    // There are no pending messages at all, so nothing can match.
                    updationSuccessListener.hasUpdatedChatMessage(false);
                }
            }
        });
    }

    /*
     * Insert array of chat message info to realm
     * */
    public void insertChatMessages(final ArrayList<ChatMessage> chatMessages, final Context context, final DatabaseInsertionSuccessListener databaseInsertionSuccessListener) {
        // Starts one asynchronous insert per element, and the loop returns before any of them has
        // finished.
        for (int i=0;i<chatMessages.size();i++) {
            final ChatMessage chatMessage = chatMessages.get(i);
            insertChatMessage(chatMessage, context, new DatabaseInsertionSuccessListener() {
                @Override
                public void onSuccess() {
                    // The outer listener fires only when the insert of an element equal to the
                    // list's last element succeeds. Failures are dropped, and an empty list never
                    // calls it. For a list [a, b, c] it fires on c's success whether or not a and
                    // b succeeded.
                    if (chatMessage.equals(chatMessages.get(chatMessages.size()-1))) {
                        databaseInsertionSuccessListener.onSuccess();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /*
     * Insert a chat message info to realm
     * */
    public void insertChatMessage(final ChatMessage chatMessage, Context context, final DatabaseInsertionSuccessListener databaseInsertionSuccessListener) {
        // The write runs asynchronously. Errors (such as a message already stored under the same
        // messageId) are logged and reported to the listener's onFailure.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
                                           @Override
                                           public void execute(Realm realm) {
                                               // Copies the unmanaged chatMessage into Realm on a
                                               // background thread. The caller's object itself
                                               // stays unmanaged.
                                               realm.copyToRealm(chatMessage);
                                           }
                                       },
                new Realm.Transaction.OnSuccess() {
                    // Realm delivers this callback and onError on the thread that started the
                    // transaction, which must have a Looper.
                    @Override
                    public void onSuccess() {
                        Logs.d(TAG, "Chat Message added");
                        databaseInsertionSuccessListener.onSuccess();
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        Logs.e(TAG, "Error: " + (error == null ? "Error" : error));
                        databaseInsertionSuccessListener.onFailure();
                    }
                });
    }

    /*
     * Insert a chat message info to realm
     * */
    public void insertChatMessage(final ChatMessage chatMessage, Context context) {
        // Same asynchronous insert without a listener, so the caller learns nothing of the outcome
        // beyond the log.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
                                           @Override
                                           public void execute(Realm realm) {
                                               realm.copyToRealm(chatMessage);
                                           }
                                       },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        Logs.d(TAG, "Chat Message added");
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        Logs.e(TAG, "Error: " + (error == null ? "Error" : error));
                    }
                });
    }

    /*
     * Fetch all chat message info from Realm
     * */
    public List<ChatMessage> getChatMessages() {
        List<ChatMessage> chatMessages = new ArrayList<>();
        RealmResults<ChatMessage> results = mRealm.where(ChatMessage.class).findAll();
        if (results != null && results.size() > 0) {
            // Copies into a new ArrayList so the result no longer follows the live RealmResults.
            // The elements are still the managed objects. An empty table yields an empty list,
            // never null.
            chatMessages = new ArrayList<ChatMessage>(results.subList(0, results.size()));
        }
        return chatMessages;
    }

    /*
     * Method to delete a chat message info from Realm
     * */
    public void deleteAChatMessageOnTheBasisOfClientMessageId(final String clientMessageId) {

        // Synchronous delete of every message with exactly this clientMessageId, and no match is
        // no error. Unlike the loop in updateChatMessage, this equalTo match is case-sensitive.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ChatMessage> results = realm.where(ChatMessage.class).equalTo("clientMessageId", clientMessageId).findAll();
                if(results!=null && results.size()>0) {
                    results.deleteAllFromRealm();
                    Logs.i(TAG,"Chats deleted");
                }
            }
        });
    }

    /*
     * Method to fetch a chat message info from Realm
     * */
    public ChatMessage getChatMessageOnTheBasisOfMessageId(String messageId) {
        ChatMessage chatMessage = null;
        if (messageId!=null) {
            // Matched against the compound id, which holds the server's id also for a message that
            // was stored pending under its client id. Returns null when messageId is null, when
            // nothing matches, or when the stored messageId is null.
            ChatMessage found = mRealm.where(ChatMessage.class).equalTo("compundChatMessageID", messageId).findFirst();
            if (found!=null && found.getMessageId()!=null) {
                chatMessage = found;
            }
        }
        return chatMessage;
    }

    /*
     *Fetch Pending Messages from realm
     *  */
    public void fetchPendingMessages(final PendingMessagesListener pendingMessagesListener) {
        // The listener receives the live RealmResults while the transaction is open, so any writes
        // it makes through them commit with it. It is not called when no message is pending.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ChatMessage> results = realm.where(ChatMessage.class).equalTo("isPending", true).findAll();
                if(results!=null && results.size()>0) {
                    pendingMessagesListener.getPendingMessages(results);
                    Logs.i(TAG,"Chats deleted");
                }
            }
        });
    }
}
