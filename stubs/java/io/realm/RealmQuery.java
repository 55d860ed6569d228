// Stand-in for Realm's RealmQuery (in-memory, for running the app here).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Conditions test only a model's own fields, so dotted paths through a related object fail as
 * unknown fields, though Realm resolves them. findAll returns a fixed list rather than Realm's
 * live results, which follow later writes.
 */
public class RealmQuery<E> {

    private static final Set<Class<?>> INTEGRAL = Set.of(Byte.class, Short.class, Integer.class, Long.class);

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, false, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value, false, Boolean.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, true, Integer.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, value, true, Long.class);
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> result = new ArrayList<>();
        synchronized (realm.store) {
            for (E object : realm.store.objects(clazz)) {
                if (matches(object)) {
                    result.add(object);
                }
            }
        }
        return new RealmResults<>(realm, result);
    }

    public E findFirst() {
        realm.checkOpen();
        synchronized (realm.store) {
            for (E object : realm.store.objects(clazz)) {
                if (matches(object)) {
                    return object;
                }
            }
        }
        return null;
    }

    private boolean matches(Object object) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }

    // Conditions are ANDed; the field must exist and have a type matching the value, as in Realm.
    private RealmQuery<E> add(String fieldName, Object value, boolean integral, Class<?> valueType) {
        realm.checkOpen();
        Field field = RealmStore.field(clazz, fieldName);
        Class<?> type = RealmStore.boxed(field.getType());
        if (integral ? !INTEGRAL.contains(type) : type != valueType) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is of type " + field.getType().getSimpleName()
                    + " and cannot be compared with a " + valueType.getSimpleName() + ".");
        }
        if (value == null && field.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not nullable and cannot be compared with null.");
        }
        conditions.add(object -> {
            Object actual = RealmStore.read(field, object);
            if (integral && actual != null && value != null) {
                return ((Number) actual).longValue() == ((Number) value).longValue();
            }
            return Objects.equals(actual, value);
        });
        return this;
    }
}
