package io.realm;

/**
 * Stand-in for Realm Java's DynamicRealm (Realm's native library does not load in a desktop JVM),
 * the realm a RealmMigration receives; only its schema is asked for.
 */
public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
