/*
 * Table names; each DAO passes one constant's name() to GenericDAO.
 */
package com.beldatix.astrosolutions.database;

public enum Table {
    CHAT_MESSAGE_INFO,
    PRODUCTS_INFO
}
