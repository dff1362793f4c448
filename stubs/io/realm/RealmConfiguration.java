/*
 * Stand-in for Realm (io.realm), which does not run on the JVM: names the in-memory store that
 * Realm.getInstance opens.
 */
package io.realm;

import java.io.File;

/**
 * Settings of a Realm. Only the path matters, the name in the app's files folder: instances of
 * configurations with the same path share one store.
 */
public class RealmConfiguration {
    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = name;
            return this;
        }

        /**
         * Has no effect: a store lives only in memory, so it never holds an older schema.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        /**
         * Has no effect, for the same reason as schemaVersion.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.filesDir, name).getPath());
        }
    }
}
