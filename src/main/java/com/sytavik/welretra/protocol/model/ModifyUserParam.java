/*
 * Builds a partial profile update for one user: who sets userid, and each modify method fills one
 * field and returns this so calls chain. Every setting is stored as a String, and fields that are
 * never set stay null.
 */
package com.sytavik.welretra.protocol.model;

public class ModifyUserParam {
    public long userid;
    public String nickname;
    public String avatarurl;
    public String thumbavatarurl;
    public String gender;
    public String synopsis;
    public String birthday;
    public String backgroundimage;
    public String language;
    public String countrycode;
    public String isprivate;
    public String isshowchatcorner;
    public String isreceivenewmessagenotice;
    public String isshownoticedetail;
    public String isreceivestrangeusersendmessage;
    public String isallowinvitegroup;
    public String muteinteractivereminder;
    public String mutefriendsupdatereminder;
    public String mutecontentreminder;
    public String isopensound;
    public String isopenshock;

    /**
     * Starts a fresh param with every field other than userid null.
     */
    public static ModifyUserParam who(long userid) {
        ModifyUserParam param = new ModifyUserParam();
        param.userid = userid;
        return param;
    }

    public ModifyUserParam modifyNickName(String name) {
        this.nickname = name;
        return this;
    }

    public ModifyUserParam modifyIcon(String url, String thumbUrl) {
        this.avatarurl = url;
        this.thumbavatarurl = thumbUrl;
        return this;
    }

    /**
     * The number becomes its decimal text, so 2 is sent as "2".
     */
    public ModifyUserParam modifyGender(int genderNumerical) {
        this.gender = String.valueOf(genderNumerical);
        return this;
    }

    /**
     * Booleans become "true" or "false" here and in the other String.valueOf(boolean) setters.
     */
    public ModifyUserParam modifyAllowMessageNotification(boolean allow) {
        this.isreceivenewmessagenotice = String.valueOf(allow);
        return this;
    }

    public ModifyUserParam modifyAllowStrangerMessage(boolean allow) {
        this.isreceivestrangeusersendmessage = String.valueOf(allow);
        return this;
    }

    public ModifyUserParam modifyBackgroundImage(String imageUrl) {
        this.backgroundimage = imageUrl;
        return this;
    }

    public ModifyUserParam modifySynopsis(String synopsis) {
        this.synopsis = synopsis;
        return this;
    }

    public ModifyUserParam modifyBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public ModifyUserParam modifyCountry(String countryCode) {
        this.countrycode = countryCode;
        return this;
    }

    /**
     * The argument is boxed, so null turns into the text "null" rather than a null field.
     */
    public ModifyUserParam modifyLanguage(Integer numerical) {
        this.language = String.valueOf(numerical);
        return this;
    }

    public ModifyUserParam modifyPrivate(boolean isPrivate) {
        this.isprivate = String.valueOf(isPrivate);
        return this;
    }

    public ModifyUserParam modifyShowChatCorner(boolean show) {
        this.isshowchatcorner = String.valueOf(show);
        return this;
    }

    public ModifyUserParam modifyShowMessageNotificationDetail(boolean show) {
        this.isshownoticedetail = String.valueOf(show);
        return this;
    }

    /**
     * Stored as the decimal text of the int, so isallowinvitegroup is not limited to true or
     * false.
     */
    public ModifyUserParam modifyBeingInvitedGroupPermission(int value) {
        this.isallowinvitegroup = String.valueOf(value);
        return this;
    }

    /**
     * These three reminder setters use "1" for muted and "0" otherwise, not "true" or "false".
     */
    public ModifyUserParam modifyInteractiveReminder(boolean mute) {
        this.muteinteractivereminder = mute ? "1" : "0";
        return this;
    }

    public ModifyUserParam modifyFriendUpdateReminder(boolean mute) {
        this.mutefriendsupdatereminder = mute ? "1" : "0";
        return this;
    }

    public ModifyUserParam modifyContentReminder(boolean mute) {
        this.mutecontentreminder = mute ? "1" : "0";
        return this;
    }

    /**
     * The flag is written as given into isopensound, as "true" or "false"; the same holds for
     * isopenshock below.
     */
    public ModifyUserParam modifyBeepOnMessage(boolean mute) {
        this.isopensound = String.valueOf(mute);
        return this;
    }

    public ModifyUserParam modifyVibrateOnMessage(boolean mute) {
        this.isopenshock = String.valueOf(mute);
        return this;
    }
}
