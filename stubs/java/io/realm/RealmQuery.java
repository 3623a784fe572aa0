/*
 * Each condition is a predicate on a stored row that reads the named field by reflection. The
 * bottom group of the stack is the whole query; beginGroup pushes a group, and endGroup pops it
 * and adds it as one condition to the enclosing group's last AND list. For example, a, or(), b, c
 * keeps [[a],[b,c]], which matches a OR (b AND c). findAll and findFirst scan the store's rows of
 * the class in order.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Realm Java's RealmQuery (Realm's native library does not load in a desktop JVM).
 * Conditions name the model's declared fields; they are ANDed, or() binds looser than AND, and
 * beginGroup()/endGroup() nest.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    /**
     * Open groups, innermost first; a group is a list of ORed lists of ANDed conditions.
     */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        Field field = RealmStore.field(clazz, fieldName);
        return add(row -> {
            Date date = (Date) RealmStore.read(field, row);
            return date != null && date.compareTo(value) <= 0;
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        Field field = RealmStore.field(clazz, fieldName);
        return add(row -> {
            Date date = (Date) RealmStore.read(field, row);
            return date != null && date.compareTo(value) >= 0;
        });
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<Predicate<Object>>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> group = groups.pop();
        return add(row -> matches(group, row));
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : store.rows(clazz)) {
            if (matches(groups.getLast(), row)) {
                found.add(row);
            }
        }
        return new RealmResults<>(found);
    }

    /**
     * The first match, or null when nothing matches.
     */
    public E findFirst() {
        for (E row : store.rows(clazz)) {
            if (matches(groups.getLast(), row)) {
                return row;
            }
        }
        return null;
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        Field field = RealmStore.field(clazz, fieldName);
        return add(row -> RealmStore.same(RealmStore.read(field, row), value));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<Predicate<Object>>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> all : group) {
            boolean match = true;
            for (Predicate<Object> condition : all) {
                if (!condition.test(row)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return true;
            }
        }
        return false;
    }
}
