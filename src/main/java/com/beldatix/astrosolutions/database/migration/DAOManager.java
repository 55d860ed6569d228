/*
 * Keeps one manager per thread, each holding that thread's Realm instance, which it reopens from
 * the default configuration whenever it is missing or closed. getDAO and deleteRealmDb both go
 * through getRealm, so a closed instance is replaced before use. closeRealm releases the instance,
 * and finalize closes it too when the manager is garbage collected.
 */
package com.beldatix.astrosolutions.database.migration;

import android.app.Activity;

import com.beldatix.astrosolutions.database.ChatMessagesDAO;
import com.beldatix.astrosolutions.database.GenericDAO;
import com.beldatix.astrosolutions.database.ProductsDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.model.ChatMessage;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DAOManager {
    private static final String TAG = DAOManager.class.getSimpleName();
    private RealmConfiguration mRealmConfiguration;
    private Realm mRealm;

    private DAOManager() {
    }

    public static DAOManager getInstance() {
        // Each thread gets its own manager because a Realm instance may only be used on the thread
        // that opened it.
        return DAOManagerSingleton.INSTANCE.get();
    }

    private static class DAOManagerSingleton {
        public static final ThreadLocal<DAOManager> INSTANCE = new ThreadLocal<DAOManager>() {
            @Override
            protected DAOManager initialValue() {
                return new DAOManager();
            }
        };
    }

    public Realm getRealm() {
        // Reopens when the instance was never opened or was closed by closeRealm, so callers get
        // an open instance.
        if ((mRealm == null) || mRealm.isClosed())
            mRealm = Realm.getDefaultInstance();
        return mRealm;
    }

    public void closeRealm() {
        if ((mRealm != null) && !mRealm.isClosed())
            mRealm.close();
    }

    public GenericDAO getDAO(Table table, Activity activity) {
        switch (table) {
            case PRODUCTS_INFO:
                // Each call builds a new DAO bound to this thread's current Realm; after
                // closeRealm that DAO still holds the closed instance.
                return new ProductsDAO(getRealm());
            case CHAT_MESSAGE_INFO:
                return new ChatMessagesDAO(getRealm());
        }
        // Any other table value yields null, so callers must check the result.
        return null;
    }

    public void deleteRealmDb(boolean currentUserLogout) {
        // getRealm runs first so that mRealm is open before the next two lines use the field
        // directly; only ChatMessage rows are deleted.
        getRealm().beginTransaction();
        mRealm.where(ChatMessage.class).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    @Override
    protected void finalize() {
        closeRealm();
    }
}
