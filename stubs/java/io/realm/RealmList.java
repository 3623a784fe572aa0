package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm Java's RealmList (Realm's native library does not load in a desktop JVM):
 * the list type of the models' to-many fields. A stored object's lists hold stored objects.
 */
public class RealmList<E> extends ArrayList<E> {
}
