/*
 * Picks from the members of an existing qun, with the current user left out, and the toolbar title
 * shows how many others there are. Members come from the group cached in QunMemberCache and are
 * sorted by nickname. Section keys are computed per member and stored on the member object itself,
 * so they are reused while the nickname is unchanged. Every member can be toggled, and a cell is
 * checked exactly when its id is selected.
 */
package com.welretra.radella.ui.members;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.pinyin.PinyinHelper;

import app.locale.LocaleManager;
import app.qun.QunEntry;
import app.qun.QunMemberCache;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.welretra.radella.R;

import java.util.ArrayList;
import java.util.Collections;

public class QunMemberPicker extends BaseMemberPicker<QunMember> implements Parcelable {
    private long qunId;
    /**
     * Read from the cache when the picker is created, including when it is rebuilt from a parcel.
     */
    private Long currentUserId = QunMemberCache.getInstance().currentUid;

    private String computeSectionKey(QunMember member) {
        String firstLetter = member.nickNameFirstLetter;
        // A stored single-character key is reused only while originNickNameNotChanged() holds;
        // otherwise it is recomputed below from the nickname.
        if ( (null != firstLetter)
                && (1 == firstLetter.length())
                && member.originNickNameNotChanged()
                ) {
            return member.nickNameFirstLetter;
        }

        String fullName = member.nickname;
        if (TextUtils.isEmpty(fullName)) {
            member.nickNameFirstLetter = OTHER_SECTION_KEY;
        } else {
            char start = fullName.charAt(0);
            String key = String.valueOf(start);

            // A first character that is not Chinese becomes the key itself when LocaleManager
            // counts it as a letter, e.g. "bob" gives "b", later "B"; any other character goes to
            // "#".
            if (!PinyinHelper.isChinese(start)) {
                boolean startLetterStartsWithLetter = LocaleManager.startsWithLetter(key);
                if (startLetterStartsWithLetter) { // the first letter itself is the key
                    member.nickNameFirstLetter = key;
                } else {
                    member.nickNameFirstLetter = OTHER_SECTION_KEY;
                }
            } else {
                // A Chinese first character is keyed by the first letter of its pinyin, or by "#"
                // when no pinyin is found.
                String pinYin = PinyinHelper.toPinyin(start);
                if (null == pinYin || pinYin.isEmpty()) {
                    member.nickNameFirstLetter = OTHER_SECTION_KEY;
                } else {
                    member.nickNameFirstLetter = pinYin.substring(0, 1);
                }
            }

        }
        // Records the nickname the key came from; uppercasing puts "b" and "B" in one section and
        // leaves "#" unchanged.
        member.nicknameOrigin = fullName;
        member.nickNameFirstLetter = member.nickNameFirstLetter.toUpperCase();

        return member.nickNameFirstLetter;
    }

    @Override
    protected void loadMembers(){
        if (this.members != null)
            return;

        QunEntry qunEntry = QunMemberCache.getInstance().getCachedGroup(qunId);
        this.members = qunEntry != null ? qunEntry.getMemberList() : new ArrayList<QunMember>();
        if (qunEntry != null) {
            QunMember currUserMember = qunEntry.getMember(this.currentUserId);
            // Removes the current user's own entry from the list that getMemberList returned.
            this.members.remove(currUserMember);
        }
        Collections.sort(this.members, this.sortComparator);
    }

    public QunMemberPicker(long qunId){
        this.qunId = qunId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only qunId is written, so a restored picker starts with nothing selected and reloads its
        // members from the cache.
        dest.writeLong(this.qunId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QunMemberPicker> CREATOR = new Creator<QunMemberPicker>() {
        @Override
        public QunMemberPicker createFromParcel(Parcel source) {
            return new QunMemberPicker(source);
        }

        @Override
        public QunMemberPicker[] newArray(int size) {
            return new QunMemberPicker[size];
        }
    };

    protected QunMemberPicker(Parcel in){
        this.qunId = in.readLong();
    }

    @Override
    protected String getSectionKey(QunMember member) {
        return computeSectionKey(member);
    }

    @Override
    protected String getDisplayName(QunMember member) {
        return member.nickname;
    }

    @Override
    protected String getAvatarUrl(QunMember member) {
        return member.validThumbUrl();
    }

    @Override
    protected long getId(QunMember member) {
        return member.userid;
    }

    @Override
    protected boolean isSelectable(QunMember member) {
        return true;
    }

    @Override
    protected boolean isChecked(QunMember member){
        return isSelected(Long.valueOf(member.userid));
    }

    @Override
    public void configureToolbar(LoginGuardActivity hostActivity) {
        super.configureToolbar(hostActivity);
        // loadMembers runs first so that the count shown in the title, which excludes the current
        // user, is known.
        this.loadMembers();
        hostActivity.setTitle(hostActivity.getString(R.string.members_title_del, this.members.size()));
    }
}
