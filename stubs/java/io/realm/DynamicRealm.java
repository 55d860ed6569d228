// Stand-in for Realm's DynamicRealm (in-memory, for running the app here).
package io.realm;

import java.io.Closeable;

// String-based access to the same store a Realm with the same configuration name uses.
public class DynamicRealm implements Closeable {

    private final RealmStore store;
    private boolean closed;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new DynamicRealm(RealmStore.get(configuration.getRealmFileName()));
    }

    public RealmSchema getSchema() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        return new RealmSchema(store);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
