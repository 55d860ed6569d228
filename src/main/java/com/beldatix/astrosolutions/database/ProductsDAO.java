/*
 * Stores and reads PackList products in the Realm held by GenericDAO. Inserts run as asynchronous
 * transactions that report to a DatabaseInsertionSuccessListener. insertProducts fans a list out
 * into single inserts and signals completion for the last element. insertProductOrUpdate
 * overwrites an existing product with the same primary key. Deletes and lookups by pack id run
 * synchronously on mRealm's thread and match the id field exactly.
 */
package com.beldatix.astrosolutions.database;

import android.content.Context;

import com.beldatix.astrosolutions.network.DatabaseInsertionSuccessListener;
import com.beldatix.astrosolutions.network.model.purchase.PackList;
import com.beldatix.astrosolutions.utility.Logs;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ProductsDAO extends GenericDAO<PackList> {

    /**
     * Log tag for every Logs call in this class.
     */
    String TAG = "ProductsDAO";

    public ProductsDAO(Realm realm) {
        // The table name is the enum constant's name, while the queries themselves select by
        // PackList.class.
        super(realm, Table.PRODUCTS_INFO.name());
    }

    /*
       * Insert a list of products to realm
       * */
    public void insertProducts(final List<PackList> products,Context context,
                                  final DatabaseInsertionSuccessListener databaseInsertionSuccessListener) {
        // Starts one asynchronous insert per product, and the method returns before they finish.
        for (int i=0;i<products.size();i++) {
            final PackList packList = products.get(i);
            insertProduct(packList, new DatabaseInsertionSuccessListener() {
                @Override
                public void onSuccess() {
                    // Fires the outer listener when the insert of any product equal to the last
                    // list element succeeds. Failures are ignored, and an empty list never
                    // triggers it.
                    if (packList.equals(products.get(products.size()-1))) {
                        databaseInsertionSuccessListener.onSuccess();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /*
     * Insert a product info to realm
     * */
    public void insertProduct(final PackList packList, final DatabaseInsertionSuccessListener databaseInsertionSuccessListener) {
        // Asynchronous write. Errors are logged and reported to the listener's onFailure.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
                                           @Override
                                           public void execute(Realm realm) {
                                               // Copies the unmanaged packList in on a background
                                               // thread. The outcome arrives through callbacks on
                                               // the calling thread.
                                               realm.copyToRealm(packList);
                                           }
                                       },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        Logs.d(TAG, "Chat Message added");
                        databaseInsertionSuccessListener.onSuccess();
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        Logs.e(TAG, "Error: " + (error == null ? "Error" : error));
                        databaseInsertionSuccessListener.onFailure();
                    }
                });
    }


    /*
      * Insert or update a product info in realm
      * */
    public void insertProductOrUpdate(final PackList packList, final DatabaseInsertionSuccessListener
            databaseInsertionSuccessListener) {
        mRealm.executeTransactionAsync(new Realm.Transaction() {
                                           @Override
                                           public void execute(Realm realm) {
                                               // Unlike copyToRealm, an existing object with the
                                               // same primary key is overwritten instead of causing
                                               // an error. Realm accepts this only for classes that
                                               // declare a primary key.
                                               realm.copyToRealmOrUpdate(packList);
                                           }
                                       },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        Logs.d(TAG, "Chat Message added");
                        databaseInsertionSuccessListener.onSuccess();
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        Logs.e(TAG, "Error: " + (error == null ? "Error" : error));
                        databaseInsertionSuccessListener.onFailure();
                    }
                });
    }

    /*
      * Insert a product info to realm
      * */
    public void insertProductMessage(final PackList packList, Context context) {
        // Listener-free asynchronous insert, so success or failure shows only in the log.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
                                           @Override
                                           public void execute(Realm realm) {
                                               realm.copyToRealm(packList);
                                           }
                                       },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        Logs.d(TAG, "Product added");
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        Logs.e(TAG, "Error: " + (error == null ? "Error" : error));
                    }
                });
    }

    /*
     * Fetch all products from Realm
     * */
    public List<PackList> getAllProducts() {
        List<PackList> products = new ArrayList<>();
        RealmResults<PackList> results = mRealm.where(PackList.class).findAll();
        if (results != null && results.size() > 0) {
            // Snapshot into a plain ArrayList holding the managed objects. An empty table gives an
            // empty list, not null.
            products = new ArrayList<PackList>(results.subList(0, results.size()));
        }
        return products;
    }

    /*
     * Method to delete a product from Realm
     * */
    public void deleteAPacklistOnTheBasisOfPackId(final String packId) {

        // Synchronous delete of every product whose id equals packId exactly, and no match is no
        // error.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<PackList> results = realm.where(PackList.class).equalTo("id", packId).findAll();
                if(results!=null && results.size()>0) {
                    results.deleteAllFromRealm();
                }
            }
        });
    }

    /*
     * Method to fetch a product from Realm
     * */
    public PackList getProductOnTheBasisOfPackId(String id) {
        PackList product = null;
        if (id!=null) {
            // findFirst returns null when nothing matches.
            product = mRealm.where(PackList.class).equalTo("id", id).findFirst();
            // Both return paths give the same value: the first match, or null for a null id or no
            // match.
            if (product!=null && product.getId()!=null) {
                return product;
            }
        }
        return product;
    }
}
