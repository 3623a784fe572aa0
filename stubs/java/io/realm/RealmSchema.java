package io.realm;

/**
 * Stand-in for Realm Java's RealmSchema (Realm's native library does not load in a desktop JVM),
 * returned by DynamicRealm.getSchema(); nothing reads it.
 */
public class RealmSchema {
}
