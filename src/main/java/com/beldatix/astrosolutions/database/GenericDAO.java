/*
 * Base for the DAOs, holding the Realm every query and transaction uses and a table name.
 */
package com.beldatix.astrosolutions.database;

import io.realm.Realm;

public abstract class GenericDAO<T> {

    protected final String mTableName;
    public Realm mRealm;

    protected GenericDAO(Realm realm, String tableName) {
        mTableName = tableName;
        mRealm = realm;
    }

}
