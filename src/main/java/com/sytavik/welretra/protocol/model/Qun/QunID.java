/*
 * Identifies a group by its numeric id, which Gson reads and writes as groupid. Equality and
 * hashing rest on that id alone.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

public class QunID {

    @SerializedName("groupid")
    public long qunid;

    public static QunID with(long qunid) {
        QunID ins = new QunID();
        ins.qunid = qunid;
        return ins;
    }

    @Override
    public boolean equals(Object o) {
        // Any subclass instance with the same qunid counts as equal, since only instanceof QunID
        // is checked.
        return this == o ||
                (o != null && o instanceof QunID && ((QunID) o).qunid == qunid);
    }

    @Override
    public int hashCode() {
        return (int) (qunid ^ (qunid >>> 32));
    }
}
