// Stand-in for Realm's RealmMigration (in-memory Realm, for running the app here).
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
