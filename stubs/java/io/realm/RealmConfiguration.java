package io.realm;

/**
 * Stand-in for Realm Java's RealmConfiguration (Realm's native library does not load in a desktop
 * JVM). Only the name matters: every configuration with the same name opens the same in-memory
 * store. There is no file, so there is never a migration and the modules list nothing to check.
 */
public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
