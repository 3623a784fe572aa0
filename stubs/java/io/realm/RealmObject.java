package io.realm;

/**
 * Stand-in for Realm Java's RealmObject (Realm's native library does not load in a desktop JVM):
 * the base of the stored models. An object handed out by a Realm is the stored row itself.
 */
public abstract class RealmObject {

    /**
     * The store holding this object; null while it is a plain, unmanaged object.
     */
    transient RealmStore store;

    /**
     * Removes this stored object from its store. Only inside a write transaction.
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        store.delete(this);
    }
}
