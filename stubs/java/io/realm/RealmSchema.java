// Stand-in for Realm's RealmSchema (in-memory, for running the app here).
package io.realm;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    // The schema holds the model classes stored since the last Realm.init; null for any other name.
    public RealmObjectSchema get(String className) {
        Class<?> clazz = store.classNamed(className);
        return clazz == null ? null : new RealmObjectSchema(store, clazz);
    }
}
