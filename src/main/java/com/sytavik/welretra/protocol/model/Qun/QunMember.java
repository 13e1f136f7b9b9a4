/*
 * Describes one group member as received from the server, with two transient fields that Gson
 * leaves out and that serve local use only. Identity is the userid alone, so lists and sets treat
 * two members with equal ids as the same. copyFrom refreshes one instance from another and reports
 * whether any visible field changed.
 */
package com.sytavik.welretra.protocol.model.Qun;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class QunMember {
    public long userid;
    public String avatarurl;
    public String thumbavatarurl;
    public String nickname;

    public transient String nickNameFirstLetter = null;     //用户名首字母
    public transient String nicknameOrigin = null;

    @NonNull
    public static ArrayList<Long> uidsFrom(@Nullable List<QunMember> memberList) {
        // Always returns a new mutable list, also for null or empty input.
        if (memberList == null || memberList.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<Long> uidList = new ArrayList<>(memberList.size());
        for (QunMember mem : memberList) {
            uidList.add(mem.userid);
        }
        return uidList;
    }

    /**
     * 复制另一个群成员的数据到本地
     * @param another - 另外一个群成员，为null或是自己时不复制
     * @return true-数据有变化
     */
    public boolean copyFrom(@Nullable QunMember another) {
        if (another == null || this == another) { return false; }
        // The change check runs before the copy, because after the copy both sides would be equal.
        boolean changed = (userid != another.userid || !equal(avatarurl, another.avatarurl)
                || !equal(thumbavatarurl, another.thumbavatarurl)
                || !equal(nickname, another.nickname));

        this.userid = another.userid;
        this.avatarurl = another.avatarurl;
        this.thumbavatarurl = another.thumbavatarurl;
        this.nickname = another.nickname;

        return changed;
    }

    private static boolean equal(@Nullable String s1, @Nullable String s2) {
        // Null and the empty string count as the same, so avatarurl null against "" is no change.
        return s1 == s2 || (isEmpty(s1) && isEmpty(s2)) || (s1 != null && s2 != null && s1.equals(s2));
    }

    private static boolean isEmpty(@Nullable String s1) {
        return s1 == null || s1.isEmpty();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return this == o || (o != null && o instanceof QunMember && ((QunMember) o).userid == this.userid);
    }

    @Override
    public int hashCode() {
        return (int) (userid ^ (userid >>> 32));
    }

    /**
     *
     * 判断用户原始昵称是否改变
     * @return true-用户原始昵称没有被修改
     */
    public boolean originNickNameNotChanged(){

        // TextUtils.isEmpty treats null and "" alike, so a null nickname against an empty
        // nicknameOrigin counts as unchanged.
        if (TextUtils.isEmpty(nickname)&& TextUtils.isEmpty(nicknameOrigin)) {
            //如果都是空就认为原始名字没有被修改
            return true;
        }

        if (nickname!=null&&nicknameOrigin!=null&&nickname.equals(nicknameOrigin)) {
            return true;
        }
        return false;
    }

    public String validThumbUrl() {
        // Falls back to the full-size avatar when no thumbnail url is set; the result may still be
        // null.
        return TextUtils.isEmpty(thumbavatarurl) ? avatarurl : thumbavatarurl;
    }
}
