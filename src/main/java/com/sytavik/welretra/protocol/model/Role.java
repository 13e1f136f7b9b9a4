/*
 * The signed-in user's profile and settings as the server returns them: identity, counts,
 * notification toggles, group-invite permission and account flags. Several fields use
 * SerializedName to map server keys to readable Java names. Those Java names can change without
 * affecting JSON as long as the annotation values stay the same.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class Role {

    /**
     * 默认（允许群聊大厅里的用户拉我入群，并接受消息通知）
     */
    public static final int AllowUserInviteMeToGroup = 0;

    /**
     * （允许群聊大厅里的用户拉我入群，但不接受消息通知）
     */
    public static final int NotifyWhenInvitedToGroup = 1;

    /**
     * （不允许被拉群）
     */
    public static final int DonotInviteMeToGroup = 2;

    public long id;
    public String synopsis;
    public String avatarurl;
    public String nickname;
    public int gender;
    public String username;
    public long liveid;
    public long birthday;
    public long nicknameupdatetime;
    public boolean isprivate;
    public boolean iseditnickname;
    public int postcount;
    public int followingcount;
    public int fanscount;
    public String backgroundimage;
    public boolean mutefriendsupdatereminder;
    public boolean muteinteractivereminder;
    public boolean mutecontentreminder;
    /**
     * Each annotated field below takes its value from the quoted server key, not from its own Java
     * name.
     */
    @SerializedName("isreceivenewmessagenotice")
    public boolean allowMessageNotification;
    @SerializedName("isopensound")
    public boolean beepOnMessage;
    @SerializedName("isopenshock")
    public boolean vibrateOnMessage;
    @SerializedName("isshownoticedetail")
    public boolean showMessageDetail;
    @SerializedName("isreceivestrangeusersendmessage")
    public boolean allowStrangerMessage;
    /**
     * Read from isallowinvitegroup; its values correspond to AllowUserInviteMeToGroup,
     * NotifyWhenInvitedToGroup and DonotInviteMeToGroup above.
     */
    @SerializedName("isallowinvitegroup")
    public int beingInvitedToGroupPermission;

    public String countrycode;
    public String countryname;

    public boolean hasnewrechargeactivity;

    /**
     * 环信账号密码
     */
    public String easemobpassword;
    /**
     * 是否显示聊天气泡
     */
    @SerializedName("isshowchatcorner")
    public boolean isShowChatcorner;
    /**
     * 头像缩略图url
     */
    public String thumbavatarurl = "";
    /**
     * 用户VIP等级
     */
    public int viplevel = 0;
    /**
     * 是否今日签到状态
     */
    public boolean hassign;


}
