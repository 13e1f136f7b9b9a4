/*
 * Holds one logged-in user as parsed from a login reply, plus two fixed sample users. fromJson
 * maps the server's accounttype into one of four type constants, builds an AuthToken from the
 * access token, and reads the security mobile, optional email and guide flag. It marks a security
 * check as needed only for the auto-login action. BindMobileRequest and ChangeEmailRequest change
 * the mobile and email on the manager's user after their replies, and toMenaUser turns the user
 * into the public user object.
 */
package com.sytavik.accountkit.account;

import android.text.TextUtils;

import com.sytavik.accountkit.common.MenaUser;

import org.json.JSONObject;

import static com.sytavik.accountkit.util.JsonUtils.optNumber;
import static com.sytavik.accountkit.util.JsonUtils.optString;

public class UserInfo {

    /**
     * Type values are distinct powers of two: 1, 2, 4 and 8.
     */
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_THIRD_PARTY = 4;
    public static final int TYPE_GUEST = 8;

    private String uid;
    private String userName;
    private String displayName;
    private String autoLoginSign;
    private AuthToken tokenHolder;
    private int type;
    protected FlagHolder guide = new FlagHolder();
    private EmailInfo email;
    /**
     * Defaults used by the sample factories and by new instances; fromJson always overwrites
     * needsSecurity, isSend and securityMobile.
     */
    private boolean needsSecurity = true;
    private boolean isSend = true;
    private String securityMobile = "";
    private boolean isMobileActive = false;

    public static UserInfo fromJson(AccountManager client, JSONObject json, int actionCode) {
        UserInfo item = new UserInfo();
        item.uid = optString(json, "uid");
        item.userName = optString(json, "username");
        item.displayName = optString(json, "displayname");
        item.autoLoginSign = optString(json, "autologinsign");

        // The access token is kept in AuthToken only if the manager already has a session; the raw
        // string is kept either way.
        item.tokenHolder = new AuthToken(client, optString(json, "accesstoken"));
        // accounttype 3 is mobile, 0 password, 2 third party and 1 guest; any other value makes
        // fromJson return null, which ApiRequest reports as a network error.
        int accountType = optNumber(json, "accounttype").intValue();
        switch (accountType) {
            case 3:
                item.type = TYPE_MOBILE;
                break;
            case 0:
                item.type = TYPE_PASSWORD;
                break;
            case 2:
                item.type = TYPE_THIRD_PARTY;
                break;
            case 1:
                item.type = TYPE_GUEST;
                break;
            default:
                return null;
        }

        item.securityMobile = optString(json, "securitymobile");
        item.isMobileActive = optNumber(json, "ismobileactive").intValue() != 0;

        // email stays null when securityemail is empty, so callers of getEmail must handle null.
        EmailInfo email = new EmailInfo();
        email.address = optString(json, "securityemail");
        if (!TextUtils.isEmpty(email.address)) {
            email.active = optNumber(json, "isemailactive").intValue() != 0;
            item.email = email;
        }

        FlagHolder guide = new FlagHolder();
        guide.enabled = optNumber(json, "isguide").intValue() != 0;
        item.setGuide(guide);

        // Only action 9, the auto-login request, needs a security check; password, SMS, guest and
        // other logins do not.
        if (actionCode == 9) {
            item.needsSecurity = true;
        } else {
            item.needsSecurity = false;
        }
        item.isSend = optNumber(json, "issend").intValue() != 0;

        return item;
    }

    /**
     * Fixed sample guest with placeholder ids; nothing is read from a server and no token is set.
     */
    public static UserInfo createGuest() {
        UserInfo item = new UserInfo();
        item.type = TYPE_GUEST;
        item.uid = "uid_xxxx";
        item.userName = "hddd";
        item.autoLoginSign = "fdsfd";
        item.guide = new FlagHolder();
        item.guide.enabled = true;
        return item;
    }

    public static UserInfo createEmailUser() {
        UserInfo item = new UserInfo();
        item.type = TYPE_PASSWORD;
        item.uid = "uid_xxxx";
        item.userName = "hddd";
        item.autoLoginSign = "fdsfd";
        item.guide = new FlagHolder();
        item.guide.enabled = true;
        EmailInfo email = new EmailInfo();
        email.address = "tester@mail.example";
        email.active = false;
        item.email = email;
        item.needsSecurity = false;
        return item;
    }

    public void setMobileActive(boolean mobileActive) {
        isMobileActive = mobileActive;
    }

    public String getAutoLoginSign() {
        return autoLoginSign;
    }

    public String getDisplayName() {
        return displayName;
    }

    public FlagHolder getGuide() {
        return this.guide;
    }

    public EmailInfo getEmail() {
        return email;
    }

    public String getSecurityMobile() {
        return securityMobile;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return userName;
    }

    public boolean needsSecurityCheck() {
        return needsSecurity;
    }

    public boolean isSend() {
        return this.isSend;
    }

    public boolean isMobileActive() {
        return isMobileActive;
    }

    /**
     * Copies only the uid and whether the type is guest.
     */
    public MenaUser toMenaUser() {
        MenaUser user = new MenaUser();
        user.setUid(getUid());
        user.setGuest(type == TYPE_GUEST);
        return user;
    }

    public void setSecurityMobile(String securityMobile) {
        this.securityMobile = securityMobile;
    }

    public void setEmail(EmailInfo email) {
        this.email = email;
    }

    public AuthToken getTokenHolder() {
        return tokenHolder;
    }

    public void setGuide(FlagHolder guide) {
        this.guide = guide;
    }

    public void setTokenHolder(AuthToken tokenHolder) {
        this.tokenHolder = tokenHolder;
    }

    /**
     * A security email and its active flag; ChangeEmailRequest sets active to false for a newly
     * changed address.
     */
    public static class EmailInfo {
        public String address;
        public boolean active = false;
    }
}
