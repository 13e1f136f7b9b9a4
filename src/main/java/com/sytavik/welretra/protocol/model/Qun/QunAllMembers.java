/*
 * Holds an owneruid and memlist; isMemListEmpty treats a null list and an empty one alike.
 */
package com.sytavik.welretra.protocol.model.Qun;

import java.util.List;

public class QunAllMembers {
    public long owneruid;
    public List<QunMember> memlist;

    public boolean isMemListEmpty() {
        return memlist == null || memlist.isEmpty();
    }
}
