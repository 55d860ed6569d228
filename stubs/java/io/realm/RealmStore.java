// In-memory storage behind the Realm stand-ins (one per configuration name, for running the app here).
// Realm itself has no class of this name; it also holds the reflection helpers the stand-ins share.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data is held in plain Java objects in process memory, so nothing survives a restart, and queries
 * return the very instances stored here.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<?>> BOXES = Map.of(boolean.class, Boolean.class, byte.class, Byte.class,
            short.class, Short.class, int.class, Integer.class, long.class, Long.class, float.class, Float.class,
            double.class, Double.class, char.class, Character.class);

    // Stored (managed) objects per model class, in insertion order.
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private long version = -1;

    static RealmStore get(String name) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(name, n -> new RealmStore());
        }
    }

    // Opens the store for a Realm instance, checking the schema version and migrating when it grew.
    static RealmStore open(RealmConfiguration configuration) {
        RealmStore store = get(configuration.getRealmFileName());
        synchronized (store) {
            long wanted = configuration.getSchemaVersion();
            if (store.version < 0) {
                store.version = wanted;
            } else if (wanted < store.version) {
                throw new IllegalArgumentException("Provided schema version " + wanted
                        + " is less than last set version " + store.version + ".");
            } else if (wanted > store.version) {
                // Realm throws RealmMigrationNeededException here, not IllegalStateException. It
                // also demands a migration when the model classes change at an unchanged version,
                // which this code never checks.
                if (configuration.getMigration() == null) {
                    throw new IllegalStateException("Migration is required from version " + store.version
                            + " to " + wanted + " but no RealmMigration was set.");
                }
                configuration.getMigration().migrate(new DynamicRealm(store), store.version, wanted);
                store.version = wanted;
            }
        }
        return store;
    }

    // Empties every store, as on a fresh install. Store objects are kept so open instances stay attached.
    static void clearAll() {
        List<RealmStore> stores;
        synchronized (STORES) {
            stores = new ArrayList<>(STORES.values());
        }
        for (RealmStore store : stores) {
            store.clear();
        }
    }

    synchronized void clear() {
        tables.clear();
        version = -1;
    }

    synchronized <E> List<E> objects(Class<E> clazz) {
        List<E> result = new ArrayList<>();
        List<Object> table = tables.get(clazz);
        if (table != null) {
            for (Object object : table) {
                result.add(clazz.cast(object));
            }
        }
        return result;
    }

    synchronized Class<?> classNamed(String simpleName) {
        for (Class<?> clazz : tables.keySet()) {
            if (clazz.getSimpleName().equals(simpleName)) {
                return clazz;
            }
        }
        return null;
    }

    synchronized boolean contains(Object object) {
        List<Object> table = tables.get(object.getClass());
        if (table != null) {
            for (Object stored : table) {
                if (stored == object) {
                    return true;
                }
            }
        }
        return false;
    }

    synchronized Object findByKey(Class<?> clazz, Field key, Object value) {
        List<Object> table = tables.get(clazz);
        if (table != null) {
            for (Object stored : table) {
                if (Objects.equals(read(key, stored), value)) {
                    return stored;
                }
            }
        }
        return null;
    }

    // Stores a field-by-field copy of the object and returns that copy.
    synchronized <E> E insert(E object) {
        @SuppressWarnings("unchecked")
        E copy = newInstance((Class<E>) object.getClass());
        copyFields(object, copy);
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(copy);
        // The stored copy is an ordinary object: its setters write straight into the store with no
        // transaction check, where a managed Realm object throws IllegalStateException when
        // written outside a transaction.
        return copy;
    }

    synchronized boolean removeAll(Collection<?> objects) {
        boolean removed = false;
        for (Object object : objects) {
            List<Object> table = tables.get(object.getClass());
            if (table != null && table.removeIf(stored -> stored == object)) {
                removed = true;
            }
        }
        return removed;
    }

    // State saved at beginTransaction so cancelTransaction can undo inserts, deletes and field changes.
    static final class Snapshot {
        final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
    }

    synchronized Snapshot snapshot() {
        Snapshot snapshot = new Snapshot();
        for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
            snapshot.tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            List<Field> fields = fields(entry.getKey());
            for (Object object : entry.getValue()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = read(fields.get(i), object);
                }
                snapshot.values.put(object, values);
            }
        }
        return snapshot;
    }

    synchronized void restore(Snapshot snapshot) {
        tables.clear();
        for (Map.Entry<Class<?>, List<Object>> entry : snapshot.tables.entrySet()) {
            tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        for (Map.Entry<Object, Object[]> entry : snapshot.values.entrySet()) {
            List<Field> fields = fields(entry.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
                write(fields.get(i), entry.getKey(), entry.getValue()[i]);
            }
        }
    }

    // Persisted fields of a model class: non-static, non-transient, declared below RealmObject.
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // A field annotated with Realm's @Ignore is still stored, copied and
                    // snapshotted here, whereas Realm leaves it out of the schema.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Class<?> boxed(Class<?> type) {
        return type.isPrimitive() ? BOXES.get(type) : type;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void copyFields(Object source, Object target) {
        for (Field field : fields(source.getClass())) {
            write(field, target, read(field, source));
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class '" + clazz.getName() + "' needs a no-argument constructor.", e);
        }
    }
}
