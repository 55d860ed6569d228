// Stand-in for Realm's RealmObjectSchema (in-memory, for running the app here).
package io.realm;

import java.lang.reflect.Field;

/**
 * Schema edits change nothing: addField ignores its attributes and adds no column, and Realm's own
 * addField would reject the declared names this one accepts.
 */
public class RealmObjectSchema {

    private final RealmStore store;
    private final Class<?> clazz;

    RealmObjectSchema(RealmStore store, Class<?> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public String getClassName() {
        return clazz.getSimpleName();
    }

    // Java fields cannot be added at run time, so this only accepts a field the class already declares.
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Field field;
        try {
            field = RealmStore.field(clazz, fieldName);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' cannot be added: class '"
                    + clazz.getSimpleName() + "' does not declare it.", e);
        }
        if (fieldType == null || RealmStore.boxed(field.getType()) != RealmStore.boxed(fieldType)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is declared as " + field.getType().getSimpleName()
                    + ", not " + (fieldType == null ? "null" : fieldType.getSimpleName()) + ".");
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Object object : store.objects(clazz)) {
            function.apply(new DynamicRealmObject(store, object));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
