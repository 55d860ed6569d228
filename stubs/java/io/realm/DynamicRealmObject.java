// Stand-in for Realm's DynamicRealmObject (in-memory, for running the app here).
package io.realm;

import java.lang.reflect.Field;

// Reads and writes a stored object's fields by name.
public class DynamicRealmObject {

    private final RealmStore store;
    private final Object object;

    DynamicRealmObject(RealmStore store, Object object) {
        this.store = store;
        this.object = object;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        Field field = RealmStore.field(object.getClass(), fieldName);
        synchronized (store) {
            return (E) RealmStore.read(field, object);
        }
    }

    public void setString(String fieldName, String value) {
        Field field = RealmStore.field(object.getClass(), fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String field.");
        }
        synchronized (store) {
            RealmStore.write(field, object, value);
        }
    }
}
