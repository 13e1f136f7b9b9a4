/*
 * Pairs a group id with a list of member uids, serialized as groupid and memberlist.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QunSomeMems extends QunID {
    public static final int ResultCodeInviteFailed = 37003;         //邀请失败
    public static final int ResultCodeInviteWaiting = 37002;        //等待群主同意

    @SerializedName("memberlist")
    public List<Long> memUidList;

    public void withMembers(long[] userIds) {
        // Replaces any previous list with a new one that keeps the array's order.
        memUidList = new ArrayList<>(userIds.length);
        for (int i = 0; i < userIds.length; i++) {
            memUidList.add(userIds[i]);
        }
    }
}
