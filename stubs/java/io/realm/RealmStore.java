package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Part of the Realm stand-in (Realm's native library does not load in a desktop JVM): the
 * in-memory store behind one configuration name, holding the stored objects of each model class.
 * Writes happen only inside a write transaction; a transaction keeps the field values of every
 * stored object so that cancel can put them back.
 */
final class RealmStore {

    /**
     * Stores live only in this JVM's memory, one per configuration name, and are lost when the
     * process ends. Realm keeps its data in a file unless the configuration asks for an in-memory
     * Realm.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<RealmObject>> rows = new HashMap<>();
    private Map<Class<?>, List<RealmObject>> savedRows;
    private Map<RealmObject, Object[]> savedValues;

    static synchronized RealmStore get(String name) {
        RealmStore store = STORES.get(name);
        if (store == null) {
            store = new RealmStore();
            STORES.put(name, store);
        }
        return store;
    }

    /**
     * The stored objects of a class, as a snapshot list.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        // The copy is fixed when it is made and never shows later writes. Realm's RealmResults are
        // live and follow changes made after the query.
        return new ArrayList<>((List<E>) table(clazz));
    }

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void begin() {
        if (inTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
        synchronized (this) {
            savedRows = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : rows.entrySet()) {
                savedRows.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (RealmObject row : table.getValue()) {
                    List<Field> fields = fields(row.getClass());
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = read(fields.get(i), row);
                        if (values[i] instanceof RealmList) {
                            values[i] = new ArrayList<>((RealmList<?>) values[i]);
                        }
                    }
                    savedValues.put(row, values);
                }
            }
        }
    }

    void commit() {
        checkWrite();
        synchronized (this) {
            savedRows = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    @SuppressWarnings("unchecked")
    void cancel() {
        checkWrite();
        synchronized (this) {
            rows = savedRows;
            for (Map.Entry<RealmObject, Object[]> saved : savedValues.entrySet()) {
                RealmObject row = saved.getKey();
                List<Field> fields = fields(row.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    Object value = saved.getValue()[i];
                    if (value instanceof ArrayList && !(value instanceof RealmList)) {
                        RealmList<Object> list = (RealmList<Object>) read(fields.get(i), row);
                        list.clear();
                        list.addAll((List<Object>) value);
                        value = list;
                    }
                    write(fields.get(i), row, value);
                }
                row.store = this;
            }
            savedRows = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    synchronized void delete(RealmObject row) {
        checkWrite();
        table(row.getClass()).remove(row);
        row.store = null;
    }

    /**
     * Stores a copy of the object and of the objects and lists it links to. With update, an
     * object with the same primary key is overwritten (a class without one is refused); without
     * it, a new row is added (a taken key is refused). Linked objects are updated when their class
     * has a key and added otherwise. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copy(E object, boolean update) {
        checkWrite();
        Class<?> clazz = object.getClass();
        if (update && primaryKey(clazz) == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey");
        }
        return (E) copy(object, update, new IdentityHashMap<RealmObject, RealmObject>());
    }

    @SuppressWarnings("unchecked")
    private RealmObject copy(RealmObject object, boolean update, Map<RealmObject, RealmObject> done) {
        if (object.store == this) {
            return object;
        }
        RealmObject row = done.get(object);
        if (row != null) {
            return row;
        }
        Class<? extends RealmObject> clazz = object.getClass();
        Field key = primaryKey(clazz);
        if (key != null) {
            Object keyValue = read(key, object);
            for (RealmObject stored : table(clazz)) {
                if (same(read(key, stored), keyValue)) {
                    row = stored;
                }
            }
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + keyValue);
            }
        }
        if (row == null) {
            try {
                row = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            row.store = this;
            table(clazz).add(row);
        }
        done.put(object, row);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, true, done);
            } else if (field.getType() == RealmList.class) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (RealmList<Object>) value) {
                        list.add(element instanceof RealmObject ? copy((RealmObject) element, true, done) : element);
                    }
                }
                value = list;
            }
            write(field, row, value);
        }
        return row;
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = rows.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            rows.put(clazz, table);
        }
        return table;
    }

    private void checkWrite() {
        if (!inTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Numbers are equal by value whatever their boxed type; everything else by equals.
     */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The persisted fields of a model class: its non-static, non-transient declared fields and
     * those of its superclasses below RealmObject.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object row, Object value) {
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
