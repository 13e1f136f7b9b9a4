/*
 * Holds the profile screen's views and the values the screen sets on it. The constructor finds
 * every view by id once. The five text fields get their text from BindingListener objects and send
 * each edit back to them through bindText, and setEditable turns all five on or off together. The
 * birthday is a plain text view that is set directly, the user bean goes only to the avatar view,
 * and the remaining flags are just stored in fields.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.utils.binding.BindingListener;
import com.welretra.radella.widget.ObservableScrollView;
import com.welretra.radella.widget.WelretraAvatarImageView;

/** Binding of layout/activity_user_info.xml (written by hand: the views and variables its screens use). */
public class UserInfoBinding extends ViewDataBinding {
    public final View rootView;
    public final View appBar;
    public final Toolbar toolbar;
    public final View titleBar;
    public final ObservableScrollView scrollView;
    public final View avatarContainer;
    public final WelretraAvatarImageView avatar;
    public final ImageView avatarView;
    public final SwitchCompat locationSwitch;
    public final SwitchCompat phoneSwitch;
    public final SwitchCompat facebookSwitch;
    public final SwitchCompat switchSharePhone;
    public final SwitchCompat switchShareEmail;
    public final View layoutSharing;
    public final View optionalView;
    /**
     * Kept private: other code reaches these fields only through the listener setters and getters
     * below.
     */
    private final EditText username;
    private final EditText synopsis;
    private final EditText city;
    private final EditText occupation;
    private final EditText hobby;
    private final TextView birthday;
    private UserInfoBean userInfo;
    private boolean editable;
    private boolean identityEditable;
    private boolean selfProfile;
    private boolean addMode;
    /**
     * The listener now attached to each field; bindText swaps it, so a field never keeps an
     * earlier listener alongside the current one.
     */
    private BindingListener usernameListener;
    private BindingListener synopsisListener;
    private BindingListener cityListener;
    private BindingListener occupationListener;
    private BindingListener hobbyListener;

    public UserInfoBinding(View root) {
        super(root);
        rootView = root;
        appBar = root.findViewById(R.id.app_bar);
        toolbar = root.findViewById(R.id.toolbar);
        titleBar = root.findViewById(R.id.title_bar);
        scrollView = root.findViewById(R.id.scroll_view);
        avatarContainer = root.findViewById(R.id.avatar_container);
        avatar = root.findViewById(R.id.avatar);
        avatarView = root.findViewById(R.id.avatar_view);
        locationSwitch = root.findViewById(R.id.location_switch);
        phoneSwitch = root.findViewById(R.id.phone_switch);
        facebookSwitch = root.findViewById(R.id.facebook_switch);
        switchSharePhone = root.findViewById(R.id.switch_share_phone);
        switchShareEmail = root.findViewById(R.id.switch_share_email);
        layoutSharing = root.findViewById(R.id.layout_sharing);
        optionalView = root.findViewById(R.id.optional_view);
        username = root.findViewById(R.id.et_username);
        synopsis = root.findViewById(R.id.et_synopsis);
        city = root.findViewById(R.id.et_city);
        occupation = root.findViewById(R.id.et_occupation);
        hobby = root.findViewById(R.id.et_hobby);
        birthday = root.findViewById(R.id.tv_birthday);
    }

    /** A text field shows its listener's value and hands each edit back to it (two-way binding). */
    private static BindingListener bindText(EditText field, BindingListener old, BindingListener listener) {
        // Removing the previous listener first stops an earlier bean from receiving edits meant
        // for the new one.
        if (old != null) {
            field.removeTextChangedListener(old);
        }
        // The text is set before the new listener is added, so loading the value does not echo
        // back into that listener as an edit.
        field.setText(listener.get());
        field.addTextChangedListener(listener);
        return listener;
    }

    /**
     * Only the avatar view is updated here; the text fields are filled through their listeners
     * instead.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        avatar.setUserInfo(userInfo);
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // The birthday view is not in this array, so setEditable leaves it as it is.
        for (EditText field : new EditText[]{username, synopsis, city, occupation, hobby}) {
            field.setEnabled(editable);
        }
    }

    public boolean getEditable() {
        return editable;
    }

    public void setIdentityEditable(boolean identityEditable) {
        this.identityEditable = identityEditable;
    }

    public boolean isSelfProfile() {
        return selfProfile;
    }

    public void setSelfProfile(boolean selfProfile) {
        this.selfProfile = selfProfile;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void setBirthday(String date) {
        birthday.setText(date);
    }

    public void setUsernameListener(BindingListener listener) {
        // Each setter stores what bindText returns, which is the new listener, so the matching
        // getter hands back the one that is now attached.
        usernameListener = bindText(username, usernameListener, listener);
    }

    public void setSynopsisListener(BindingListener listener) {
        synopsisListener = bindText(synopsis, synopsisListener, listener);
    }

    public void setCityListener(BindingListener listener) {
        cityListener = bindText(city, cityListener, listener);
    }

    public void setOccupationListener(BindingListener listener) {
        occupationListener = bindText(occupation, occupationListener, listener);
    }

    public void setHobbyListener(BindingListener listener) {
        hobbyListener = bindText(hobby, hobbyListener, listener);
    }

    /**
     * Returns null until setUsernameListener has been called; the other four getters work the same
     * way for their fields.
     */
    public BindingListener username() {
        return usernameListener;
    }

    public BindingListener synopsis() {
        return synopsisListener;
    }

    public BindingListener city() {
        return cityListener;
    }

    public BindingListener occupation() {
        return occupationListener;
    }

    public BindingListener hobby() {
        return hobbyListener;
    }
}
