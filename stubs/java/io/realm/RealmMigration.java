package io.realm;

/**
 * Stand-in for Realm Java's RealmMigration (Realm's native library does not load in a desktop
 * JVM). The in-memory store never has an older schema, so it never calls migrate.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
