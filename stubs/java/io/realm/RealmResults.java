// Stand-in for Realm's RealmResults (in-memory, for running the app here).
package io.realm;

import java.util.AbstractList;
import java.util.List;

// Holds the stored (managed) objects a query matched, in insertion order.
public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        boolean removed = realm.store.removeAll(objects);
        objects.clear();
        modCount++;
        return removed;
    }
}
