/*
 * Picks contacts to add to a qun or to start a new one. Members come from ContactsManager's
 * contact list, limited to friends while friendsOnly is set, and are sorted by nickname once.
 * Users already in the qun are read lazily from QunMemberCache and shown checked, but they cannot
 * be toggled. In create mode the action button opens QunCreatingActivity with the selected ids,
 * and a RESULT_OK reply for that request finishes the host activity.
 */
package com.welretra.radella.ui.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;

import app.qun.QunEntry;
import app.qun.QunMemberCache;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.R;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.ui.chat.QunCreatingActivity;
import com.welretra.radella.ui.widget.IconTipView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ContactMemberPicker extends BaseMemberPicker<WelretraContactUser> implements Parcelable {

    /**
     * Booleans are written to the parcel as single bytes; on reading, any byte other than
     * BYTE_FALSE counts as true.
     */
    private static final byte BYTE_TRUE = (byte)1;
    private static final byte BYTE_FALSE = (byte)0;

    private static final int REQUEST_CODE_CREATE_QUN = 32289;

    private HashSet<Long> excludedIds;
    private long qunId = 0;
    private boolean createMode = false;
    /**
     * Defaults to true and is carried through the parcel; when it is false, every contact is
     * listed.
     */
    private boolean friendsOnly = true;

    @Override
    protected void loadMembers(){
        // Loaded once; a missing or empty contact list leaves members as an empty list rather than
        // null.
        if (this.members != null)
            return;

        this.members = new ArrayList<>();

        ContactsManager contactsManager = ContactsManager.getInstance();
        List<WelretraContactUser> contacts = contactsManager.getContactList();
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        if (friendsOnly) {
            for (WelretraContactUser user : contacts) {
                if (user.isFriend()) {
                    this.members.add(user);
                }
            }
        }else{
            this.members.addAll(contacts);
        }

        Collections.sort(this.members, this.sortComparator);
    }

    private HashSet<Long> getExcludedIds(){
        if (excludedIds != null){
            return excludedIds;
        }

        QunEntry qunEntry = QunMemberCache.getInstance().getCachedGroup(qunId);
        // A qun missing from the cache yields an empty set, so every contact stays selectable; the
        // set is kept, so later changes to the cache are not seen.
        excludedIds = qunEntry != null ? qunEntry.getMemberUids() : new HashSet<>();
        return excludedIds;
    }

    public ContactMemberPicker(long qunId){
        this.qunId = qunId;
    }

    /**
     * Ids passed in start out selected, and a null or empty list selects nothing; qunId stays 0
     * here.
     */
    public ContactMemberPicker(boolean forCreatingQun, @Nullable List<Long> selectedIdList){
        this.createMode = forCreatingQun;
        if (selectedIdList != null && !selectedIdList.isEmpty()){
            this.selectedIds.addAll(selectedIdList);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; members and
        // excludedIds are not written and are rebuilt lazily.
        dest.writeLong(this.qunId);
        dest.writeByte(this.createMode ? BYTE_TRUE : BYTE_FALSE);
        dest.writeByte(this.friendsOnly ? BYTE_TRUE : BYTE_FALSE);
        dest.writeSerializable(this.selectedIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactMemberPicker> CREATOR = new Creator<ContactMemberPicker>() {
        @Override
        public ContactMemberPicker createFromParcel(Parcel source) {
            return new ContactMemberPicker(source);
        }

        @Override
        public ContactMemberPicker[] newArray(int size) {
            return new ContactMemberPicker[size];
        }
    };

    protected ContactMemberPicker(Parcel in){
        this.qunId = in.readLong();
        this.createMode = in.readByte() != BYTE_FALSE;
        this.friendsOnly = in.readByte() != BYTE_FALSE;
        this.selectedIds = (HashSet<Long>)in.readSerializable();
    }

    @Override
    protected String getSectionKey(WelretraContactUser member) {
        return member.getInitialLetter();
    }

    @Override
    protected String getDisplayName(WelretraContactUser member) {
        return member.nickname;
    }

    @Override
    protected String getAvatarUrl(WelretraContactUser member) {
        return member.avatar;
    }

    @Override
    protected long getId(WelretraContactUser member) {
        return member.userid;
    }

    @Override
    protected boolean isSelectable(WelretraContactUser member) {
        return !getExcludedIds().contains(member.userid);
    }

    @Override
    protected boolean isChecked(WelretraContactUser member){
        Long id = member.userid;
        // A contact is checked if it is already in the qun or the user chose it; only the latter
        // appear in getSelectedIds.
        return getExcludedIds().contains(id) || this.selectedIds.contains(id);
    }

    @Override
    public void configureToolbar(LoginGuardActivity hostActivity) {
        // super runs first to set the avatar style, and its title is then replaced according to
        // createMode.
        super.configureToolbar(hostActivity);
        hostActivity.setTitle(this.createMode ? R.string.members_title_create : R.string.members_title_add);
    }

    @Override
    public void configureEmptyView(IconTipView emptyView) {
        emptyView.setButtonVisibility(View.GONE);
        emptyView.setText(R.string.members_empty_friends);
    }

    @Override
    public boolean onActionClick(LoginGuardActivity hostActivity, View actionBtn) {
        if (this.createMode){
            // move to creating qun page
            QunCreatingActivity.start(hostActivity, this.getSelectedIds(), REQUEST_CODE_CREATE_QUN);
            return true;
        }

        return false;
    }

    @Override
    public boolean onActivityResult(LoginGuardActivity activity, int request, int result, Intent data) {
        // If this is not create mode, the reply is for another request, or the result is not
        // RESULT_OK, the host stays open and false is returned.
        if (this.createMode && REQUEST_CODE_CREATE_QUN == request && result == Activity.RESULT_OK){
            activity.finish();
            return true;
        }

        return false;
    }
}
