/*
 * Adds a userid to QunID; the two-argument constructor also sets the inherited qunid.
 */
package com.sytavik.welretra.protocol.model.Qun;

public class QunUserAdmission extends QunID {
    public long userid;

    public QunUserAdmission() {
    }

    public QunUserAdmission(long qunid, long userid) {
        this.qunid = qunid;
        this.userid = userid;
    }
}
