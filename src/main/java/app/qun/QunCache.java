/*
 * Keeps an in-memory mirror of quns, member info and qun-member relations. Each change is written
 * through to the DAOs when a UserDb is present; with a null db the cache works purely in memory.
 * reload rebuilds the maps from the three tables, while saveQun, syncQuns, syncMembers, addMembers
 * and the remove paths edit the maps and tables together. Relations are held twice, in qunMembers
 * and userQuns, and both sets are updated in step; detachMembers uses userQuns to find users left
 * in no qun, whose member info is then dropped. Each QunEntry also keeps its own member list built
 * from the shared memberById objects.
 */
package app.qun;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytavik.welretra.db.BaseDao;
import com.sytavik.welretra.db.QunInfoEntity;
import com.sytavik.welretra.db.QunMemberInfoEntity;
import com.sytavik.welretra.db.QunMemberRelationEntity;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.protocol.model.Qun.QunAllMembers;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class QunCache {
    ArrayList<QunEntry> qunList; // storing quns in the order when they come
    HashMap<Long, QunEntry> qunById; // search qun by qunid
    /**
     * Each uid has one QunMember object here, and every QunEntry listing that user holds that same
     * object.
     */
    HashMap<Long, QunMember> memberById; // search member's information by uid
    HashMap<Long, HashSet<Long>> qunMembers; // search a qun's member by qunid
    HashMap<Long, HashSet<Long>> userQuns; // search a user's quns by uid

    private static final int DEFAULT_CAPACITY = 4;
    @Nullable
    private UserDb db;

    QunCache(UserDb db) {
        qunList = new ArrayList<>(DEFAULT_CAPACITY);
        qunById = new HashMap<>(DEFAULT_CAPACITY);
        memberById = new HashMap<>(DEFAULT_CAPACITY);
        qunMembers = new HashMap<>(DEFAULT_CAPACITY);
        userQuns = new HashMap<>(DEFAULT_CAPACITY);
        this.db = db;
    }

    private boolean loadMembers() {
        // Each uid with stored info gets an empty qun set here; loadRelations fills it, so a user
        // with no stored relations keeps an empty set.
        List<QunMemberInfoEntity> infos = db == null ? null : db.qunMemberInfoDao().fetchAll();

        if (isNullOrEmpty(infos)) return false;

        for (QunMemberInfoEntity info : infos) {
            Long uid = info.userid;
            memberById.put(uid, QunEntry.toMember(info));
            userQuns.put(uid, new HashSet<>());
        }

        return true;
    }

    private boolean loadRelations() {
        if (db == null) return false;

        List<QunMemberRelationEntity> relations = db.qunMemberRelationDao().fetchAll();

        if (isNullOrEmpty(relations)) return false;

        for (QunMemberRelationEntity relation : relations) {
            Long qunid = relation.qunid,
                    uid = relation.userid;

            HashSet<Long> userQunSet = userQuns.get(uid);
            if (userQunSet == null) {
                userQunSet = new HashSet<>();
                userQuns.put(uid, userQunSet);
            }

            userQunSet.add(qunid);

            HashSet<Long> qunSet = qunMembers.get(qunid);
            if (qunSet == null) {
                qunSet = new HashSet<>();
                qunMembers.put(qunid, qunSet);
            }

            qunSet.add(uid);
        }

        // Only quns already in qunList get a member list, and uids without info in memberById are
        // skipped by resetMembers.
        for (QunEntry entry : qunList) {
            Set<Long> members = qunMembers.get(entry.qunid);
            if (members != null) entry.resetMembers(members, memberById);
        }

        return true;
    }

    private boolean loadQuns() {
        List<QunInfoEntity> entities = db == null ? null : db.qunInfoDao().fetchAll();

        if (isNullOrEmpty(entities)) return false;

        synchronized (this) {
            qunList.ensureCapacity(entities.size());
        }

        for (QunInfoEntity entity : entities) {
            Long qunid = entity.qunid;

            QunEntry qunEntry = new QunEntry().fromEntity(entity);

            qunList.add(qunEntry);
            qunById.put(qunid, qunEntry);
            qunMembers.put(qunid, new HashSet<>());
        }

        return true;
    }

    ArrayList<QunEntry> getQuns() {
        return new ArrayList<>(qunList);
    }

    @Nullable
    List<QunMember> getMembers(long qunid) {
        QunEntry qun = getQun(qunid);
        return qun != null ? qun.getMemberList() : null;
    }

    /**
     * The order matters: loadRelations reads qunList and memberById, which the two loads before it
     * fill.
     */
    void reload() {
        clearMaps();
        loadQuns();
        loadMembers();
        loadRelations();
    }

    void clearMaps() {
        // Clears memory only and leaves the tables untouched; any exception from clearing is
        // swallowed.
        try {
            qunList.clear();
            qunById.clear();
            qunMembers.clear();
            userQuns.clear();
            memberById.clear();
        } catch (Exception ignored) {
        }
    }

    @Nullable
    QunEntry getQun(long qunid) {
        return qunById.get(qunid);
    }

    private boolean isNullOrEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    void saveQun(@NonNull QunItemInfo itemInfo) {
        Long qunid = itemInfo.qunid;

        // An unknown qunid gets a new entry appended to qunList and a new row. A known one is
        // overwritten in place, keeping its position and members, and its row is updated.
        QunEntry qunEntry = qunById.get(qunid);

        if (qunEntry == null) {
            qunEntry = new QunEntry().fromItemInfo(itemInfo);

            qunById.put(qunid, qunEntry);

            qunList.add(qunEntry);

            qunMembers.put(qunid, new HashSet<>());

            if (db != null) db.qunInfoDao().insert(qunEntry.toQunInfoEntity());
        } else {
            qunEntry.fromItemInfo(itemInfo);

            persistQun(qunEntry);
        }
    }

    void clearAll() {
        // Each table is wiped only when its in-memory side is non-empty, so empty maps cause no
        // DAO call.
        if (!qunList.isEmpty()) {
            if (db != null) db.qunInfoDao().deleteAll();
            qunList.clear();
            qunById.clear();
        }

        if (!memberById.isEmpty()) {
            if (db != null) db.qunMemberInfoDao().deleteAll();
            memberById.clear();
        }

        if (!qunMembers.isEmpty() || !userQuns.isEmpty()) {
            if (db != null) db.qunMemberRelationDao().deleteAll();
            qunMembers.clear();
            userQuns.clear();
        }
    }

    private long[] toLongArray(@NonNull Collection<Long> uids) {
        long[] ids = new long[uids.size()];
        int i = 0;
        for (Long id : uids) {
            ids[i++] = id;
        }
        return ids;
    }

    void syncQuns(List<QunItemInfo> info) {
        // A null or empty list means no quns, so everything is cleared. Example: with cached quns
        // 10 and 11 and incoming 11 and 12, needRemoves is {10}, so 10 is removed, 11 is updated
        // and 12 is inserted.
        if (isNullOrEmpty(info)) {
            clearAll();
            return;
        }

        Set<Long> allQuns = new HashSet<>(info.size());
        for (QunItemInfo item : info) {
            Long id = item.qunid;
            allQuns.add(id);
        }

        Set<Long> needRemoves = new HashSet<>(qunById.keySet());
        needRemoves.removeAll(allQuns);

        for (Long qunid : needRemoves) {
            removeQun(qunid);
        }

        for (QunItemInfo newQun : info) {
            saveQun(newQun);
        }
    }

    void persistQun(@NonNull QunEntry qun) {
        if (db != null) db.qunInfoDao().update(qun.toQunInfoEntity());
    }

    private void addMembers(Long qunid, Collection<Long> uids) {
        // One relation row per uid goes into a single insert. The entry only gains uids that
        // already have info in memberById, so a uid without info is recorded in the relation maps
        // but not listed.
        ArrayList<QunMemberRelationEntity> relations = new ArrayList<>(uids.size());
        for (Long uid : uids) {
            relations.add(new QunMemberRelationEntity(qunid, uid));

            HashSet<Long> qunIdSet = userQuns.get(uid);
            if (qunIdSet == null) {
                qunIdSet = new HashSet<>();
                userQuns.put(uid, qunIdSet);
            }

            qunIdSet.add(qunid);
        }

        if (db != null) {
            db.qunMemberRelationDao().insert(relations);
        }

        HashSet<Long> memberSet = qunMembers.get(qunid);
        if (memberSet == null) {
            memberSet = new HashSet<>();
            qunMembers.put(qunid, memberSet);
        }

        memberSet.addAll(uids);

        QunEntry qun = getQun(qunid);
        if (qun != null) {
            qun.addMembers(uids, memberById);
        }
    }

    void removeQun(Long qunid) {
        deleteQun(getQun(qunid));
    }

    void deleteQun(@Nullable QunEntry qun) {
        if (qun == null) return;

        Long qunid = qun.qunid;

        // qunMembers is removed before detaching, so detachMembers only updates userQuns here. The
        // uids come from clearMembers, which empties the entry first, so only members that had
        // info are checked for being orphaned.
        qunList.remove(qun);
        qunById.remove(qunid);
        qunMembers.remove(qunid);

        Collection<Long> uids = qun.clearMembers();

        uids = detachMembers(uids, qun);

        if (!isNullOrEmpty(uids)) {
            deleteMemberInfos(uids);
        }

        if (db != null) {
            db.qunInfoDao().deleteByID(qunid);
            db.qunMemberRelationDao().deleteByQunID(qunid);
        }
    }

    /**
     * A new uid stores the incoming object itself and inserts a row. A cached one is updated
     * through copyFrom, and its row is rewritten only when copyFrom returns true. Returns whether
     * anything was inserted or updated.
     */
    private boolean upsertMembers(List<QunMember> members) {
        if (isNullOrEmpty(members)) return false;

        boolean changed = false;

        BaseDao<QunMemberInfoEntity> detailDao = db == null ? null : db.qunMemberInfoDao();

        for (QunMember member : members) {
            Long id = member.userid;

            QunMember cache = memberById.get(id);
            if (cache == null) {
                memberById.put(id, member);

                changed = true;

                if (detailDao != null)
                    detailDao.insert(QunEntry.toMemberEntity(member));
            } else if (cache.copyFrom(member)) {
                changed = true;

                if (detailDao != null)
                    detailDao.update(QunEntry.toMemberEntity(member));
            }
        }

        return changed;
    }

    void updateMembers(Long qunid, QunAllMembers members) {
        QunEntry qun = getQun(qunid);

        if (members == null || members.isMemListEmpty() || qun == null) return;

        // The owner changes only when the incoming owneruid is non-zero and differs from the
        // current one.
        if (qun.ownerUid != members.owneruid && members.owneruid != 0) {
            qun.ownerUid = members.owneruid;
            persistQun(qun);
        }

        syncMembers(qunid, qun, members.memlist);
    }

    void syncMembers(Long qunid, @NonNull QunEntry qun, @NonNull List<QunMember> memList) {
        upsertMembers(memList);

        List<Long> newMembers = QunMember.uidsFrom(memList);

        HashSet<Long> oldMemberSet = qun.getMemberUids();
        // Removals start from every related uid, those without member info included.
        HashSet<Long> related = qunMembers.get(qunid);

        // Example: with old members {1,2,3} and a new list {2,3,4}, needAdds keeps the overlap
        // {2,3}, needRemoves becomes {1} and newMemeberSet becomes {4}, so only 1 is removed and 4
        // is added.
        Set<Long> needAdds = new HashSet<>(oldMemberSet),
                needRemoves = new HashSet<>(related != null ? related : oldMemberSet);

        Set<Long> newMemeberSet = new HashSet<>(newMembers);

        needAdds.retainAll(newMemeberSet);

        needRemoves.removeAll(newMemeberSet);
        newMemeberSet.removeAll(needAdds);

        if (!needRemoves.isEmpty())
            removeMembers(qunid, needRemoves);
        if (!newMemeberSet.isEmpty())
            addMembers(qunid, newMemeberSet);
    }

    void setMembers(Long qunid, List<QunMember> members) {
        // Unlike syncMembers, nothing is removed here.
        upsertMembers(members);
        addMembers(qunid, QunMember.uidsFrom(members));
    }

    void addMember(Long qunid, Long uid, @Nullable QunMember member) {
        // Cached info wins, and the given member is not written to the member table here.
        if (member != null && !memberById.containsKey(uid)) {
            memberById.put(uid, member);
        }

        ArrayList<Long> uids = new ArrayList<>();
        uids.add(uid);

        addMembers(qunid, uids);
    }

    void removeMembers(Long qunid, Collection<Long> uids) {
        if (isNullOrEmpty(uids)) return;

        // we should try to delete all records of come members in a batch operation
        if (qunById.containsKey(qunid)) {
            if (db != null)
                db.qunMemberRelationDao().deleteByID(qunid, toLongArray(uids));

            QunEntry qun = getQun(qunid);

            uids = detachMembers(uids, qun);

            if (!isNullOrEmpty(uids)) deleteMemberInfos(uids);
        }
    }

    private void deleteMemberInfos(Collection<Long> uids) {
        if (db == null) return;

        ArrayList<Long> allUids = new ArrayList<>(uids);
        int total = allUids.size();

        // Deletes in chunks of 20: for 45 uids the sublists are [0,20), [20,40) and [40,45).
        for (int i = 0; i < total; i += 20) {
            db.qunMemberInfoDao().deleteByIDs(allUids.subList(i, Math.min(i + 20, total)));
        }
    }

    // Detaches the uids from the qun and returns those that no longer belong to any qun
    @NonNull
    private ArrayList<Long> detachMembers(@NonNull Collection<Long> uids, @NonNull QunEntry qun) {
        qun.removeMembers(uids);

        Long qunid = qun.qunid;

        HashSet<Long> qunMemberSet = qunMembers.get(qunid);

        if (qunMemberSet != null) {
            qunMemberSet.removeAll(uids);
        }

        ArrayList<Long> retUids = new ArrayList<>(1);

        for (Long uid : uids) {
            HashSet<Long> qunIdSet = userQuns.get(uid);

            if (qunIdSet != null) {
                qunIdSet.remove(qunid);
            }

            // A missing or emptied set means the uid is orphaned. For example, a user in quns 5
            // and 6 who is detached from 5 keeps {6} and stays, while a user only in 5 is returned
            // and dropped.
            if (isNullOrEmpty(qunIdSet)) {
                retUids.add(uid);
                memberById.remove(uid);
            }
        }

        return retUids;
    }
}
