// Stand-in for Realm's FieldAttribute (in-memory Realm, for running the app here).
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
