// Stand-in for Realm's Realm class (in-memory, for running the app here).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.Closeable;
import java.lang.reflect.Field;

/**
 * Data lives only in memory for the life of the process. Each getInstance builds a new instance,
 * unlike Realm's per-thread cached, reference-counted instance. Commit only drops the saved
 * snapshot and writes nothing to disk.
 */
public class Realm implements Closeable {

    private static final Object LOCK = new Object();
    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private final RealmConfiguration configuration;
    private final Thread owner = Thread.currentThread();
    // Non-null while a write transaction is open; restored by cancelTransaction.
    private RealmStore.Snapshot transaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration);
    }

    // Each call starts from empty stores, as a fresh install would.
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        synchronized (LOCK) {
            initialized = true;
        }
        // Realm.init keeps existing database files, acts only on its first call and sets a default
        // configuration itself, whereas this one wipes every store on each call and leaves the
        // default unset.
        RealmStore.clearAll();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (LOCK) {
            defaultConfiguration = configuration;
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (LOCK) {
            if (!initialized) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        checkThread();
        if (closed) {
            return;
        }
        if (transaction != null) {
            cancelTransaction();
        }
        closed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * The copy is shallow: a field holding another RealmObject or a list keeps the caller's
     * unmanaged instance, where Realm copies the whole linked graph into the store.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkWritable(object);
        synchronized (store) {
            if (store.contains(object)) {
                return object;
            }
            Field key = RealmStore.primaryKey(object.getClass());
            if (key != null) {
                Object value = RealmStore.read(key, object);
                if (store.findByKey(object.getClass(), key, value) != null) {
                    throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + value
                            + " (class " + object.getClass().getSimpleName() + ", field " + key.getName() + ")");
                }
            }
            return store.insert(object);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWritable(object);
        Field key = RealmStore.primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        synchronized (store) {
            if (store.contains(object)) {
                return object;
            }
            E existing = (E) store.findByKey(object.getClass(), key, RealmStore.read(key, object));
            if (existing == null) {
                return store.insert(object);
            }
            RealmStore.copyFields(object, existing);
            return existing;
        }
    }

    public boolean isInTransaction() {
        return transaction != null;
    }

    public void beginTransaction() {
        checkOpen();
        if (transaction != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        transaction = store.snapshot();
    }

    public void commitTransaction() {
        checkOpen();
        if (transaction == null) {
            throw new IllegalStateException("Changes cannot be committed outside a write transaction.");
        }
        transaction = null;
    }

    public void cancelTransaction() {
        checkOpen();
        if (transaction == null) {
            throw new IllegalStateException("No write transaction is in progress.");
        }
        store.restore(transaction);
        transaction = null;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (!closed && isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        if (!closed && isInTransaction()) {
            commitTransaction();
        }
    }

    // Runs the transaction now on a separate instance; the callbacks are posted to this thread's
    // Looper (or the main one), so they arrive later, as they do on a device.
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler handler = new Handler(looper);
        Throwable failure = null;
        // The transaction body runs on the calling thread before this method returns, where Realm
        // runs it on a background thread.
        Realm background = new Realm(configuration);
        try {
            background.executeTransaction(transaction);
        } catch (Throwable e) {
            failure = e;
        } finally {
            background.close();
        }
        final Throwable error = failure;
        handler.post(() -> {
            if (error == null) {
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            } else if (onError != null) {
                onError.onError(error);
            } else {
                throw new IllegalStateException("Async transaction failed and no OnError callback was given", error);
            }
        });
    }

    void checkOpen() {
        checkThread();
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (transaction == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void checkWritable(Object object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    private void checkThread() {
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
