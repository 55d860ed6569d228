// Stand-in for Realm's RealmObject (in-memory Realm, for running the app here).
package io.realm;

public abstract class RealmObject {
}
