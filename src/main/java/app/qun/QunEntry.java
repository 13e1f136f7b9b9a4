/*
 * Holds one qun's fields, inherited from QunItemInfo, together with its members, kept both in
 * arrival order in memberList and by uid in memberMap. The from methods fill the fields from a
 * server item, a database entity or a creation result and return this for chaining, and
 * toQunInfoEntity writes them back out. The static helpers convert members to and from their table
 * rows. Member objects come from the map the caller passes in, so they are shared with it.
 */
package app.qun;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytavik.welretra.db.QunInfoEntity;
import com.sytavik.welretra.db.QunMemberInfoEntity;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class QunEntry extends QunItemInfo {
    /**
     * memberList and memberMap are changed together; the getters hand out copies so callers cannot
     * split them.
     */
    private final ArrayList<QunMember> memberList;
    private final HashMap<Long, QunMember> memberMap;

    QunEntry() {
        super();
        memberList = new ArrayList<>(1);
        memberMap = new HashMap<>(1);
    }

    @Nullable
    public QunMember getMember(long uid) {
        return memberMap.get(uid);
    }

    @NonNull
    public ArrayList<QunMember> getMemberList() {
        return new ArrayList<>(memberList);
    }

    @NonNull
    QunInfoEntity toQunInfoEntity() {
        // membercount and recommendreason are not copied, so they are never stored in the table.
        QunInfoEntity entity = new QunInfoEntity();

        entity.qunid = qunid;
        entity.ownerUserid = ownerUid;
        entity.groupname = groupname;
        entity.groupheadurl = groupheadurl;
        entity.groupthumbheadurl = groupthumbheadurl;
        entity.latitude = latitude;
        entity.longitude = longitude;
        entity.location = location;
        entity.qunType = qunType;
        entity.scale = scale;
        entity.authority = authority;
        entity.announce = announce;
        entity.notDisturb = notDisturb;

        return entity;
    }

    public int getMemberCount() {
        return memberList.size();
    }

    public boolean hasMembers() {
        return !memberList.isEmpty();
    }

    Collection<Long> clearMembers() {
        // The uids are taken before the clear so the caller can still detach them elsewhere.
        HashSet<Long> uids = getMemberUids();
        memberList.clear();
        memberMap.clear();
        return uids;
    }

    @NonNull
    public HashSet<Long> getMemberUids() {
        return new HashSet<>(memberMap.keySet());
    }

    QunEntry resetMembers(@NonNull Collection<Long> uids, @NonNull HashMap<Long, QunMember> allMembers) {
        // Replaces the members rather than merging them as addMembers does.
        memberList.clear();
        memberMap.clear();
        return addMembers(uids, allMembers);
    }

    QunEntry fromItemInfo(@NonNull QunItemInfo other) {
        // Copying onto itself is skipped. Otherwise every field is overwritten, including
        // membercount and recommendreason, which fromEntity leaves as they were.
        if (this == other) return this;


        qunid = other.qunid;
        ownerUid = other.ownerUid;
        groupname = other.groupname;
        groupheadurl = other.groupheadurl;
        groupthumbheadurl = other.groupthumbheadurl;
        latitude = other.latitude;
        longitude = other.longitude;
        location = other.location;
        qunType = other.qunType;
        scale = other.scale;
        authority = other.authority;
        announce = other.announce;
        notDisturb = other.notDisturb;
        membercount = other.membercount;
        recommendreason = other.recommendreason;

        return this;
    }

    // Copies only the fields whose modified flag bit is set
    QunEntry applyModification(@NonNull QunModifiedInfo modification) {
        // qunid, ownerUid, qunType and scale are never touched by a modification.
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagName))
            groupname = modification.groupname;
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagHeadUrl))
            groupheadurl = modification.groupheadurl;
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagThumbHeadUrl))
            groupthumbheadurl = modification.groupthumbheadurl;
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagLatitude))
            latitude = modification.latitude;
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagLongitude))
            longitude = modification.longitude;
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagLocation))
            location = modification.location;
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagAuthority))
            authority = modification.authority;
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagAnnouce))
            announce = modification.announce;
        if (modification.containsModifiedFlag(QunModifiedInfo.ModifyFlagNotDisturb))
            notDisturb = modification.notDisturb;
        return this;
    }

    QunEntry fromEntity(@NonNull QunInfoEntity entity) {
        qunid = entity.qunid;
        ownerUid = entity.ownerUserid;
        groupname = entity.groupname;
        groupheadurl = entity.groupheadurl;
        groupthumbheadurl = entity.groupthumbheadurl;
        latitude = entity.latitude;
        longitude = entity.longitude;
        location = entity.location;
        qunType = entity.qunType;
        scale = entity.scale;
        authority = entity.authority;
        announce = entity.announce;
        notDisturb = entity.notDisturb;
        return this;
    }

    QunEntry fromCreation(@NonNull QunCreation creation, long ownerUid) {
        // announce, notDisturb, membercount and recommendreason keep their previous values, and
        // the owner comes from the argument, not from the creation.
        qunid = creation.qunid;
        this.ownerUid = ownerUid;
        groupname = creation.groupname;
        groupheadurl = creation.groupheadurl;
        groupthumbheadurl = creation.groupthumbheadurl;
        latitude = creation.latitude;
        longitude = creation.longitude;
        location = creation.location;
        qunType = creation.qunType;
        scale = creation.scale;
        authority = creation.authority;
        return this;
    }

    QunEntry addMembers(@NonNull Collection<Long> uids, @NonNull HashMap<Long, QunMember> allMembers) {
        // Reserves room for the case where every uid is new.
        memberList.ensureCapacity(memberList.size() + uids.size());

        for (Long uid : uids) {
            QunMember member = allMembers.get(uid);
            // A uid without info in allMembers, or already listed, is skipped, so repeated calls
            // never duplicate members and the order stays that of first addition.
            if (member != null && !memberMap.containsKey(uid)) {
                memberList.add(member);
                memberMap.put(uid, member);
            }
        }

        return this;
    }

    void removeMembers(Collection<Long> uids) {
        // A null or empty uid collection or an empty entry does nothing, and uids not in the map
        // are ignored.
        if (uids == null || uids.isEmpty() || memberList.isEmpty()) return;
        ArrayList<QunMember> toRemoveList = new ArrayList<>(uids.size());
        for (Long id : uids) {
            QunMember member = memberMap.remove(id);
            if (member != null) toRemoveList.add(member);
        }
        // The removed objects are dropped from the list in one removeAll after the map lookups,
        // keeping both in step.
        memberList.removeAll(toRemoveList);
    }

    static QunMember toMember(@NonNull QunMemberInfoEntity entity) {
        // Only userid, avatarurl, thumbavatarurl and nickname are carried, and toMemberEntity
        // copies the same four back.
        QunMember member = new QunMember();

        member.userid = entity.userid;
        member.avatarurl = entity.avatarurl;
        member.thumbavatarurl = entity.thumbavatarurl;
        member.nickname = entity.nickname;

        return member;
    }

    static QunMemberInfoEntity toMemberEntity(@NonNull QunMember member) {
        QunMemberInfoEntity entity = new QunMemberInfoEntity();

        entity.userid = member.userid;
        entity.avatarurl = member.avatarurl;
        entity.thumbavatarurl = member.thumbavatarurl;
        entity.nickname = member.nickname;

        return entity;
    }
}
