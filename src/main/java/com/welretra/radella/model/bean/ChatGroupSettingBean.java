/*
 * Holds two chat group flags, mute and showName, both false until set.
 */
package com.welretra.radella.model.bean;

public class ChatGroupSettingBean {
    private boolean mute;
    private boolean showName;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }
}
