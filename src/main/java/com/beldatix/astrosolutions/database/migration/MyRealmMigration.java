/*
 * Upgrades an on-disk Realm schema when its stored version is older than the configured one,
 * logging both versions first. The only step is for a store at version 0: it adds the compound id
 * column to ChatMessage and fills it in row by row.
 */
package com.beldatix.astrosolutions.database.migration;

import com.beldatix.astrosolutions.utility.Logs;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MyRealmMigration implements RealmMigration {

    private final static String TAG = MyRealmMigration.class.getSimpleName();

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();
        Logs.d(TAG,"Old Version : " + oldVersion);
        Logs.d(TAG,"New Version : " + newVersion);

        // Add the compound id field and fill it from the existing message id
        if (oldVersion == 0) {
           // Any other old version passes through unchanged; the new column is filled from each
           // row's existing messageId.
           schema.get("ChatMessage")
                    .addField(ITable.IChatMessageInfoTableColumnNames.CompoundChatMessageID, String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject chatMessageModel) {
                            // Migrations work on DynamicRealmObject rows by field name, so the
                            // value is read through the ITable constant rather than a typed
                            // getter.
                            String compundChatMessageID = chatMessageModel.get(ITable.IChatMessageInfoTableColumnNames.ChatMessageId);
                            // Rows whose messageId is null keep null in the new column.
                            if (compundChatMessageID != null)
                                chatMessageModel.setString(ITable.IChatMessageInfoTableColumnNames.CompoundChatMessageID, compundChatMessageID);
                        }
                    });
        }
    }
}
