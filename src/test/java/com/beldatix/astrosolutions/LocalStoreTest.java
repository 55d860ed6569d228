/*
 * Exercises the chat message and product DAOs handed out by DAOManager over the Realm store, and
 * the schema migration of a version-0 store. Inserts finish asynchronously and report to
 * `counter`, so the test idles until the running total reaches the expected number before
 * querying. The first test is one ordered sequence: insert, mark sent, look up, delete, repeat for
 * products, then close and delete the store. Each step relies on the state left by the step before
 * it.
 */
package com.beldatix.astrosolutions;

import static org.junit.Assert.*;

import com.beldatix.astrosolutions.database.ChatMessagesDAO;
import com.beldatix.astrosolutions.database.ProductsDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.database.model.ChatMessage;
import com.beldatix.astrosolutions.network.DatabaseInsertionSuccessListener;
import com.beldatix.astrosolutions.network.model.purchase.PackList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiStubServer;
import io.realm.Realm;
import io.realm.RealmConfiguration;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Running total over every insert in the test, across both DAOs: 2 after the chat inserts, 5
     * after the three product inserts.
     */
    private int inserted;
    private final DatabaseInsertionSuccessListener counter = new DatabaseInsertionSuccessListener() {
        public void onSuccess() {
            inserted++;
        }

        // A failed insert is not counted, so the total stays short of the number the test waits
        // for.
        public void onFailure() {
        }
    };

    /**
     * Builds an unmanaged message whose text is derived from its id; `pending` marks it as not yet
     * acknowledged by the server.
     */
    private static ChatMessage message(String messageId, String clientId, boolean pending) {
        ChatMessage m = new ChatMessage();
        m.setMessageId(messageId);
        m.setClientMessageId(clientId);
        m.setPending(pending);
        m.setMessage("text " + messageId);
        return m;
    }

    private static PackList pack(String id, String name) {
        PackList p = new PackList();
        p.setId(id);
        p.setPackName(name);
        return p;
    }

    @Test
    public void chatMessagesAndProductsGoThroughTheDaos() {
        ApiStubServer server = TestSupport.startServer();
        DAOManager manager = DAOManager.getInstance();
        ChatMessagesDAO chats = (ChatMessagesDAO) manager.getDAO(Table.CHAT_MESSAGE_INFO, null);
        // "c1" is pending with a client id equal to its message id; "m0" is already sent under a
        // different client id, "k0", so only one pending message is expected.
        chats.insertChatMessage(message("c1", "c1", true), null, counter);
        chats.insertChatMessage(message("m0", "k0", false), null, counter);
        TestSupport.idleUntil(() -> inserted == 2);
        List<ChatMessage> pending = new ArrayList<>();
        chats.fetchPendingMessages(pending::addAll);
        assertEquals(1, pending.size());
        assertEquals("c1", pending.get(0).getClientMessageId());

        // The pending message with that client id (any case) becomes sent, once.
        List<Boolean> updated = new ArrayList<>();
        chats.updateChatMessage("C1", "1700000000000", "srv9", updated::add);
        chats.updateChatMessage("c1", "1700000000001", "srv10", updated::add);
        // The second call reports false because no pending message with that client id is left to
        // change.
        assertEquals(List.of(true, false), updated);
        // Found by the server's id, though it was stored under its client id.
        ChatMessage sent = chats.getChatMessageOnTheBasisOfMessageId("srv9");
        assertFalse(sent.isPending());
        // Marking the message sent set its compound id to the server id and its date to the given
        // timestamp.
        assertEquals("srv9", sent.getCompundChatMessageID());
        assertEquals("1700000000000", sent.getMessageDateTime());
        pending.clear();
        chats.fetchPendingMessages(pending::addAll);
        assertTrue(pending.isEmpty());
        assertNull(chats.getChatMessageOnTheBasisOfMessageId("nope"));

        // Deleting by client id "c1" removes the same record later looked up as "srv9", leaving
        // only "m0".
        chats.deleteAChatMessageOnTheBasisOfClientMessageId("c1");
        assertNull(chats.getChatMessageOnTheBasisOfMessageId("srv9"));
        assertEquals(1, chats.getChatMessages().size());

        ProductsDAO products = (ProductsDAO) manager.getDAO(Table.PRODUCTS_INFO, null);
        products.insertProductOrUpdate(pack("P1", "Single"), counter);
        products.insertProductOrUpdate(pack("P2", "Three"), counter);
        // A second insert for "P1" replaces the first rather than adding a row: two products
        // remain, and the later name wins.
        products.insertProductOrUpdate(pack("P1", "Single Topic"), counter);
        // Two chat inserts plus three product inserts give 5.
        TestSupport.idleUntil(() -> inserted == 5);
        assertEquals(2, products.getAllProducts().size());
        assertEquals("Single Topic", products.getProductOnTheBasisOfPackId("P1").getPackName());
        products.deleteAPacklistOnTheBasisOfPackId("P1");
        assertNull(products.getProductOnTheBasisOfPackId("P1"));

        // Clearing the store on logout drops the chat and keeps the packs, also after the
        // thread's Realm was closed.
        manager.closeRealm();
        manager.deleteRealmDb(true);
        // The DAOs are fetched again after the Realm was closed, so they work on a freshly opened
        // instance.
        chats = (ChatMessagesDAO) manager.getDAO(Table.CHAT_MESSAGE_INFO, null);
        products = (ProductsDAO) manager.getDAO(Table.PRODUCTS_INFO, null);
        assertTrue(chats.getChatMessages().isEmpty());
        // The one pack left is "P2", since "P1" was deleted above.
        assertEquals(1, products.getAllProducts().size());
        server.stop();
    }

    @Test
    public void openingAVersionZeroStoreFillsTheCompoundId() {
        ApiStubServer server = TestSupport.startServer();
        // Writes a store at schema version 0 holding two messages, one of them with a null message
        // id.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(0).build());
        old.executeTransaction(realm -> {
            realm.copyToRealm(message("m1", "k1", false));
            realm.copyToRealm(message(null, "k2", false));
        });
        old.close();

        // Opening the default instance applies the current schema, which migrates the old store:
        // the compound id is copied from the message id, so "m1" gives "m1" and null stays null.
        Realm current = Realm.getDefaultInstance();
        assertEquals("m1", current.where(ChatMessage.class).equalTo("clientMessageId", "k1").findFirst()
                .getCompundChatMessageID());
        assertNull(current.where(ChatMessage.class).equalTo("clientMessageId", "k2").findFirst()
                .getCompundChatMessageID());
        current.close();
        server.stop();
    }
}
