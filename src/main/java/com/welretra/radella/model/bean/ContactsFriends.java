/*
 * Models one contact-list entry that is either a joined user, described by identity, or a
 * not-joined contact, described by alias and phone number; the notIn flag picks which source
 * getName and getPinyin read. UserInfoBeanOthersComparator combines that flag, the followed flag
 * and the initial from getPinyin to order a list of entries. Only setFollowed and setRead push
 * changes to data-binding observers; the other setters just store their value.
 */
package com.welretra.radella.model.bean;

import com.welretra.radella.utils.log.LogUtils;
import app.pinyin.PinyinHelper;

import java.util.Comparator;

public class ContactsFriends extends BasicBean {
    private static final String TAG = "ContactsFriends-->>";
    private boolean friend;
    private UserInfoBean identity;
    private String alias;
    private String phoneNumber;
    private boolean notIn;
    private boolean followed;
    private boolean forbidden;
    /**
     * Starts true, so an entry counts as read until setRead(false) is called.
     */
    private boolean read = true;   //已读 Be readed

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
        // Refreshes data-bound views that watch this entry.
        notifyPropertyChanged(47);
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public UserInfoBean getIdentity() {
        return identity;
    }

    public void setIdentity(UserInfoBean identity) {
        this.identity = identity;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isNotIn() {
        return notIn;
    }

    public void setNotIn(boolean notIn) {
        this.notIn = notIn;
    }

    /**
     * Returns the first letter of the pinyin for the first non-blank character of the alias (not
     * joined) or the username (joined). It returns an empty string when that source is null or
     * blank, and the comparator sorts on this value.
     */
    public String getPinyin() {
        if(isNotIn()){
            return alias != null && alias.trim().length() > 0 ? PinyinHelper.toPinyin(alias.trim().charAt(0)).substring(0,1) : "";
        }else {
            return identity != null && identity.getUsername().trim().length() > 0 ? PinyinHelper.toPinyin(identity.getUsername().trim().charAt(0)).substring(0, 1) : "";
        }
    }

    /**
     * Chooses its source the same way as getPinyin, but returns the text untrimmed and turns a
     * missing or empty source into an empty string rather than null.
     */
    public String getName(){
        if(isNotIn()){
            return alias != null && alias.length() > 0 ? alias : "";
        }else {
            return identity != null && identity.getUsername().length() > 0 ? identity.getUsername() : "";
        }
    }

    /**
     * A not-joined entry sorts after a joined one. For two joined entries, a followed entry sorts
     * after an unfollowed one. Every other case falls through to the initial comparison.
     */
    public static class UserInfoBeanOthersComparator implements Comparator<ContactsFriends> {
        @Override
        public int compare(ContactsFriends t1, ContactsFriends t2) {
            if (t1.isNotIn() && t2.isNotIn()) {
                LogUtils.log(TAG, "compare1: 都没有加入");
            } else if(t1.isNotIn() && !t2.isNotIn()) {
                LogUtils.log(TAG, "compare2: countryBean没加入， t1加入");
                return 1;
            }else if(!t1.isNotIn() && t2.isNotIn()) {
                return -1;
            }else if(!t1.isNotIn() && !t2.isNotIn()) {
                LogUtils.log(TAG, "compare3: 都加入了");
                if (t1.isFollowed()) {
                    if (!t2.isFollowed()) {
                        LogUtils.log(TAG, "compare3: countryBean followed, t1 no");
                        return 1;
                    }
                } else if (t2.isFollowed()) {
                    LogUtils.log(TAG, "compare3: countryBean no");
                    return -1;
                }
            }
            // Reached when both entries are not joined, or both are joined with equal follow
            // state. An empty initial sorts before any letter, since an empty string compares
            // below every non-empty one.
            return t1.getPinyin().toLowerCase().compareTo(t2.getPinyin().toLowerCase());
        }
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
        // Notifies bound views, as setFollowed does, so read state shown in the UI follows this
        // flag.
        notifyPropertyChanged(100);
    }
}
