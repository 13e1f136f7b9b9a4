/*
 * Answers notification preferences from the role of the user held by the session manager, read
 * afresh on each query. With no signed-in user a default role turns every option on.
 * isNotifyEnabled returns true whatever the role.
 */
package com.welretra.radella.im.provider;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.easeui.EaseUiManager;

public class NotificationSettingsProvider implements EaseUiManager.SettingsProvider {

    private Role getCurrentRole() {
        RoleResult result = UserSessionManager.getInstance(IMManager.getInstance().getContext()).getCurrentUser();
        // No signed-in user: every flag below reads true.
        if (result == null) return defaultRole();
        return result.role;
    }

    /**
     * A new object on each call, so changes made to it are not kept.
     */
    private Role defaultRole() {
        Role role = new Role();
        role.allowMessageNotification = true;
        role.allowStrangerMessage = true;
        role.showMessageDetail = true;
        role.beepOnMessage = true;
        role.vibrateOnMessage = true;
        return role;
    }

    @Override
    public boolean shouldVibrate(EMMessage emMessage) {
        return getCurrentRole().vibrateOnMessage;
    }

    @Override
    public boolean shouldBeep(EMMessage emMessage) {
        return  getCurrentRole().beepOnMessage;
    }

    @Override
    public boolean shouldNotify(EMMessage message) {
        return getCurrentRole().allowMessageNotification;
    }

    @Override
    public boolean shouldShowDetail() {
        return getCurrentRole().showMessageDetail;
    }

    @Override
    public boolean allowStrangerMessage() {
        return getCurrentRole().allowStrangerMessage;
    }

    @Override
    public boolean isNotifyEnabled() {
        return true;
    }

}
