package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm Java's Realm (Realm's native library does not load in a desktop JVM). An
 * instance opens the in-memory store named by its configuration; that store is shared by every
 * instance and thread of the process. getInstance hands each thread one instance per name and
 * counts the calls: it is closed once close() has been called as often.
 */
public class Realm implements Closeable {

    private static final ThreadLocal<Map<String, Realm>> OPEN = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final String name;
    private final RealmStore store;
    private int count;

    private Realm(String name) {
        this.name = name;
        this.store = RealmStore.get(name);
    }

    /**
     * Nothing to set up: the stores live in memory.
     */
    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.name);
        if (realm == null) {
            realm = new Realm(configuration.name);
            open.put(configuration.name, realm);
        }
        realm.count++;
        return realm;
    }

    /**
     * Releases one getInstance call. The last one also rolls back a transaction left open.
     */
    @Override
    public void close() {
        if (count > 0 && --count == 0) {
            OPEN.get().remove(name, this);
            if (store.inTransaction()) {
                store.cancel();
            }
        }
    }

    public boolean isClosed() {
        return count == 0;
    }

    /**
     * Whether this thread holds the store's write transaction.
     */
    public boolean isInTransaction() {
        return store.inTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Starts a write transaction; another thread's beginTransaction waits until it ends.
     */
    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    /**
     * Rolls the store back to where beginTransaction found it.
     */
    public void cancelTransaction() {
        store.cancel();
    }

    /**
     * Stores a copy of the object (and of the objects it links to), replacing the stored object
     * with the same primary key, and returns the stored one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.copy(object, true);
    }

    /**
     * Stores a copy of the object as a new row.
     */
    public void insert(RealmObject object) {
        store.copy(object, false);
    }
}
