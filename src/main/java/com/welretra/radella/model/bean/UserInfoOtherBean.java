/*
 * Models a relation to another identity: nullable Boolean flags for follow, friend, block, report,
 * mute, notification and ban state, an alias, and the wrapped UserInfoBean profile. isFollowed,
 * isForbidden, isFriend, getBlocked and getReported turn a null flag into false; the others pass
 * their flag through BoolUtils.nonNull. The alias is kept on both beans: setAlias, setIdentity and
 * every getIdentity call push it into the identity, so the profile shows this bean's alias even
 * when fields were filled by reflection. The nested comparator sorts these relations by the
 * identity's pinyin initial, with a separate key scheme for Arabic.
 */
package com.welretra.radella.model.bean;

import android.text.TextUtils;

import com.welretra.radella.R;
import app.locale.ArabicCheck;
import com.welretra.radella.cache.DbManager;
import com.welretra.radella.utils.BoolUtils;

import java.io.Serializable;
import java.util.Comparator;

public class UserInfoOtherBean extends BasicBean implements Serializable {

    private Boolean followed;//是否已关注
    private Boolean forbidden;//是否已禁言
    private Boolean friend;//是否为好友
    private Boolean blocked;//是否已屏蔽
    private Boolean reported;//是否已举报
    private Boolean mute;//身份私聊消息免打扰
    private Boolean heatNotify;//热度墙帖子通知
    private Boolean postNotify;//身份帖子通知
    private Boolean banned;//是否已封禁
    private String alias; //用户备注
    private String fromId;

    /**
     * Starts as an empty UserInfoBean, so getIdentity can run before setIdentity is called.
     */
    private UserInfoBean identity = new UserInfoBean();//用户信息
    private boolean checkable;
    private RelationUnionId relationUnionId;


    public Boolean getBlocked() {
        // A flag missing from JSON stays null in the field; this getter reports it as false.
        return blocked == null ? false : blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Boolean getReported() {
        return reported == null ? false : reported;
    }

    public void setReported(Boolean reported) {
        this.reported = reported;
    }

    public boolean isFollowed() {
        return followed == null ? false : followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
        // Notifies data-binding property id 47 so views bound to the follow state refresh.
        notifyPropertyChanged(47);
    }

    public boolean isForbidden() {
        return forbidden == null ? false : forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
        notifyPropertyChanged(51);
    }

    public boolean isFriend() {
        return friend == null ? false : friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public UserInfoBean getIdentity() {
        // The alias is copied on each call; identity.setAlias trims it, turns null into "" and
        // fires property id 1, so every comparator call also fires that notification.
        identity.setAlias(alias);

        return identity;
    }

    public void setIdentity(UserInfoBean identity) {
        this.identity = identity;
        // Skips the alias copy when a null identity is passed.
        if (identity != null) {
            identity.setAlias(alias);
        }
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public RelationUnionId getRelationUnionId() {
        return relationUnionId;
    }

    public void setRelationUnionId(RelationUnionId relationUnionId) {
        this.relationUnionId = relationUnionId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
        // identity can be null here after setIdentity(null), so the copy is guarded.
        if(identity!=null){
            identity.setAlias(alias);
        }
        notifyPropertyChanged(1);
    }

    public Boolean getMute() {
        return BoolUtils.nonNull(mute);
    }

    public void setMute(Boolean mute) {
        this.mute = mute;
    }

    public Boolean getHeatNotify() {
        return BoolUtils.nonNull(heatNotify);
    }

    public void setHeatNotify(Boolean heatNotify) {
        this.heatNotify = heatNotify;
    }

    public Boolean getPostNotify() {
        return BoolUtils.nonNull(postNotify);
    }

    public void setPostNotify(Boolean postNotify) {
        this.postNotify = postNotify;
    }

    public Boolean getBanned() {
        return BoolUtils.nonNull(banned);
    }

    public void setBanned(Boolean banned) {
        this.banned = banned;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public static class UserInfoBeanOthersComparator implements Comparator<UserInfoOtherBean> {
        @Override
        public int compare(UserInfoOtherBean lhs, UserInfoOtherBean rhs) {

            int compareResult = 0;

            // Two "#" initials compare equal and return 0 at once.
            if (lhs.getIdentity().getPinyin().equals("#") && rhs.getIdentity().getPinyin().equals("#")) {
                return compareResult;
            }


            // An entry whose initial is "#" sorts after every other entry, on whichever side it
            // appears.
            if (lhs.getIdentity().getPinyin().equals("#")) {
                compareResult = 1;
            } else if (rhs.getIdentity().getPinyin().equals("#")) {
                compareResult = -1;

            }else if (ArabicCheck.isArabic(DbManager.getComponent())) {

                String pinyin1 = lhs.getIdentity().getPinyin().toLowerCase();
                String pinyin2 = rhs.getIdentity().getPinyin().toLowerCase();

                int a = 0;
                int b = 0;

                // An empty pinyin keeps key 0, so each entry's key depends only on its own pinyin.
                if (!TextUtils.isEmpty(pinyin1)) {
                    a = pinyin1.charAt(0);

                    // Latin letters and digits keep their code; other characters are shifted relative to Arabic alef
                    if ((a >= 97 && a <= 122) || (a >= 48 && a <= 57)) {
                        a = pinyin1.charAt(0);
                    } else {
                        // Example: "ب" (code 1576) gets key 1 and "ا" (1575) gets key 0, while "a"
                        // keeps 97 and "5" keeps 53, so Arabic initials sort ahead of digits, and
                        // digits ahead of Latin letters.
                        a = a - 1575;
                    }
                }

                if (!TextUtils.isEmpty(pinyin2)) {
                    b = pinyin2.charAt(0);


                    if ((b >= 97 && b <= 122) || (b >= 48 && b <= 57)) {
                        b = pinyin2.charAt(0);
                    } else {
                        b = b - 1575;
                    }

                }
                // Both keys are small char-based values, so the subtraction cannot overflow an
                // int.
                compareResult = a - b;

            } else {
                // Outside the Arabic case the initials are compared as lowercased strings, so case
                // does not affect order.
                compareResult = lhs.getIdentity().getPinyin().toLowerCase().compareTo(rhs.getIdentity().getPinyin().toLowerCase());
            }


            return compareResult;
        }
    }


    @Override
    public String toString() {
        return "UserInfoOtherBean{" +
                "followed=" + followed +
                ", forbidden=" + forbidden +
                ", friend=" + friend +
                ", blocked=" + blocked +
                ", reported=" + reported +
                ", identity=" + identity +
                ", checkable=" + checkable +
                ", relationUnionId=" + relationUnionId +
                ", alias='" + alias + '\'' +
                '}';
    }

    /**
     * An inner (non-static) class, so Java code must create it through an existing
     * UserInfoOtherBean; it holds the source and target ids of the relation.
     */
    public class RelationUnionId implements Serializable {
        private String sourceId;
        private String targetId;

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }
    }
}
