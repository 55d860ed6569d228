/*
 * Holds the Realm field names of the chat message and product models as string constants, so
 * migrations can refer to schema fields by name.
 */
package com.beldatix.astrosolutions.database.migration;

public interface ITable {
    public interface IChatMessageInfoTableColumnNames {
        String ChatMessageId = "messageId";
        String ChatMessageText = "message";
        String ChatMessageDateTime = "messageDateTime";
        String ChatIsMe = "isMe";
        String ChatMessageImageUrl = "imageUrl";
        String ClientMessageId = "clientMessageId";
        String ClientPending = "isPending";
        /**
         * Must equal the field name declared in ChatMessage letter for letter, because the
         * migration creates the schema field under this string.
         */
        String CompoundChatMessageID = "compundChatMessageID";
    }

    public interface IProductInfoTableColumnNames {
         String packName = "packName";
         String packDescription = "packDescription";
         String packMultiplier = "packMultiplier";
         String createdAt = "createdAt";
         /**
          * The pack id maps to the field named id, not packId.
          */
         String PackId = "id";
         String packDiscountText = "packDiscountText";
         String isActive = "isActive";
         String packAmount = "packAmount";
         String packAmountUnit = "packAmountUnit";
    }

}
