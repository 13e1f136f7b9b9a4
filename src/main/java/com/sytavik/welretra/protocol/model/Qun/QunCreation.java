/*
 * Builds the request body for creating a group. The factories preset type and scale, and the
 * constructor blanks the text fields. Member uids are gathered into the list serialized as
 * memberlist, with the current user placed first.
 */
package com.sytavik.welretra.protocol.model.Qun;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QunCreation extends QunBaseInfo {
    
    @SerializedName("memberlist")
    public List<Long> memUidList;

    /**
     * Empty strings instead of null make Gson write these keys rather than skip them.
     */
    public QunCreation() {
        groupname = "";
        groupheadurl = "";
        groupthumbheadurl = "";
        location = "";
    }

    @NonNull
    public List<Long> getMemUidList() {
        // Creates the list on first use so callers never get null; the assignment inside the
        // expression keeps it for later calls.
        return memUidList == null ? (memUidList = new ArrayList<Long>(1)) : memUidList;
    }

    public void addCurrentUid(Long uid) {
        List<Long> list = getMemUidList();
        // Only this method skips a uid that is already present. For a list [5], adding 7 gives
        // [7,5], while addMemberUids({7}) afterwards gives [7,5,7].
        if(!list.contains(uid)) {
            list.add(0, uid);
        }
    }

    public void addMemberUids(long[] uids) {
        if (uids == null || uids.length <= 0) { return; }
        List<Long> list = getMemUidList();
        for (long uid : uids) {
            list.add(uid);
        }
    }

    public void removeAllUids() {
        if (memUidList != null) {
            memUidList.clear();
        }
    }

    public void trimGroupName() {
        if (groupname != null) {
            groupname = groupname.trim();
        }
    }

	/**
	 * 创建普通群时的默认QunCreation对象
	 */
	public static QunCreation defaultNormalQun() {
		QunCreation creation = new QunCreation();
		creation.qunType = QunBaseInfo.QunTypeNormalQun;
		creation.scale = QunBaseInfo.ScaleType300;
		return creation;
	}

	/**
	 * 创建粉丝群时的默认QunCreation对象
	 */
	public static QunCreation defaultFansQun() {
		QunCreation creation = new QunCreation();
		creation.qunType = QunBaseInfo.QunTypeFansQun;
		creation.scale = QunBaseInfo.ScaleType1000;
		return creation;
	}
}
