/*
 * Turns either a protocol contact user or a QunEntry into one flat row with an id, a type tag, a
 * name and an avatar, and keeps the wrapped object as its source. fromList converts a mixed list
 * of both kinds into such rows.
 */
package com.welretra.radella.feedmodel;

import app.qun.QunEntry;

import com.sytavik.welretra.protocol.model.WelretraContactUser;

import java.util.ArrayList;
import java.util.List;

public class ContactItem {

    public static final int TYPE_CONTACT = 0;

    public static final int TYPE_GROUP = 1;

    public static final int TYPE_OTHER = 2;

    private long id;

    private int type;

    private String name;

    private String avatar;

    /**
     * Set only by the two converting constructors; the four-argument constructor leaves it null.
     */
    private Object source;

    public ContactItem(long id, int type, String name, String avatar) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public Object getSource() {
        return source;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns an empty list for null input; elements of neither type, nulls included, are skipped,
     * so the result keeps input order but can be shorter than the input.
     */
    public static List<ContactItem> fromList(List<Object> contactsAndGroups) {
        List<ContactItem> contactItems = new ArrayList<>();
        if (null == contactsAndGroups) {
            return contactItems;
        }
        for (Object contactOrGroup : contactsAndGroups) {
            if (contactOrGroup instanceof WelretraContactUser) {
                contactItems.add(new ContactItem((WelretraContactUser) contactOrGroup));
                continue;
            }
            if (contactOrGroup instanceof QunEntry) {
                contactItems.add(new ContactItem((QunEntry) contactOrGroup));
            }
        }
        return contactItems;
    }

    /**
     * Takes the id from getUserid, the name from getNickname and the avatar from getAvatar,
     * tagging the row TYPE_CONTACT.
     */
    public ContactItem(WelretraContactUser contact) {
        id = contact.getUserid();
        type = TYPE_CONTACT;
        name = contact.getNickname();
        avatar = contact.getAvatar();
        source = contact;
    }

    /**
     * Takes the id from qunid, the name from groupname and the avatar from groupthumbheadurl,
     * tagging the row TYPE_GROUP.
     */
    public ContactItem(QunEntry group) {
        id = group.qunid;
        type = TYPE_GROUP;
        name = group.groupname;
        avatar = group.groupthumbheadurl;
        source = group;
    }
}
