/*
 * Int tags for contact, group and other rows, with the same values as ContactItem's constants.
 */
package com.welretra.radella.feedmodel;

public class ItemType {

    public static final int TYPE_CONTACT = 0;

    public static final int TYPE_GROUP = 1;

    public static final int TYPE_OTHER = 2;
}
