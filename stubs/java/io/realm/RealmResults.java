package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm Java's RealmResults (Realm's native library does not load in a desktop JVM):
 * the stored objects a query matched, as a snapshot taken when the query ran, so deleting while
 * walking it by index is safe.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * The first result; throws when there is none.
     */
    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    /**
     * Deletes every result from the store. Only inside a write transaction.
     */
    public boolean deleteAllFromRealm() {
        for (E row : rows) {
            if (row.store != null) {
                row.deleteFromRealm();
            }
        }
        return !rows.isEmpty();
    }
}
