// Stand-in for Realm's RealmPrimaryKeyConstraintException (in-memory Realm, for running the app here).
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
