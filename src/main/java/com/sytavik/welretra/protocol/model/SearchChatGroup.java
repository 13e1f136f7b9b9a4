/*
 * Group search entry with ids, names, image URLs, counts, type ints and an isjoin flag.
 */
package com.sytavik.welretra.protocol.model;

public class SearchChatGroup {
    public long groupid;
    public String groupname;
    public String groupheadurl;
    public String groupthumbheadurl;
    public int membercount;
    public int authority;
    public int grouptype;
    public boolean isjoin;
    /**
     * Marked transient, so Java serialization leaves it out; it defaults to false.
     */
    public transient boolean requestJoin;
}
