/*
 * Adds groupname, groupheadurl and groupthumbheadurl strings to the fields of QunID.
 */
package com.sytavik.welretra.protocol.model.Qun;

public class QunBriefInfo extends QunID {
    public String groupname;
    public String groupheadurl;
    public String groupthumbheadurl;
}
