/*
 * Groups two enums whose constants each carry a fixed integer code, returned by getValue, for
 * message types and categories.
 */
package com.beldatix.astrosolutions.utility;

public class EnumUtility
{
    public enum MessageType
    {
        TEXT(0),
        IMAGE(1);

        int messageType;

        MessageType(int messageType)
        {
           this.messageType=messageType;
        }

        public int getValue()
        {
            return messageType;
        }
    }


    public enum Categories
    {
        SYSTEM(0),
        GENERIC(1),
        SIGNATURE(2),
        FACE(3),
        PALM(4),
        VAASTU(5),
        HOROSCOPE_CREATION(6),
        ANSWER(7);

        /**
         * Each code is stored explicitly, for example ANSWER is 7, so reordering the constants
         * does not change the values.
         */
        int categoryType;

        Categories(int categoryType)
        {
            this.categoryType=categoryType;
        }

        public int getValue()
        {
            return categoryType;
        }
    }
}
