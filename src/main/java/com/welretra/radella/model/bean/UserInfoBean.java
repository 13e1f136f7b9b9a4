/*
 * Models a user identity's profile as a Gson-mapped, observable bean: @SerializedName binds JSON
 * keys to the is-prefixed boolean fields, and selected setters fire the inherited
 * notifyPropertyChanged with fixed data-binding ids so bound views refresh. Several accessors
 * normalise values on the way in or out: names and aliases are trimmed with null turned into an
 * empty string, the pinyin keeps only one uppercase initial, and the account becomes a URL under
 * ApiService2.BASE_URL. Display helpers turn the stored gender, theme colour and rank into
 * localised strings, drawables and colour ints. The nested comparator orders identities by that
 * pinyin initial.
 */
package com.welretra.radella.model.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welretra.radella.R;
import com.welretra.radella.cache.DbManager;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.widget.WelretraUserNameView;

import java.io.Serializable;
import java.util.Comparator;

public class UserInfoBean extends BasicBean implements Serializable {

    /**
     * The JSON key has no "is" prefix, so the annotation is what lets Gson match it to this field.
     */
    @SerializedName("findByFacebook")
    private boolean isFindByFacebook;
    private String id;//User ID
    private String password;
    private String mobilePhoneNumber;
    private ImageBean backgroundImage;//Cover of User
    private String username;//Identity Name
    private String synopsis;//Identity Bio
    private String country;
    private String city;
    private Long birthday;
    private String occupation;
    private String hobby;
    private String gender;
    /**
     * The JSON key "private" is a Java keyword and cannot be a field name, so the field is named
     * differently and mapped here.
     */
    @SerializedName("private")
    private boolean isPrivate;
    private String themeColor;
    @SerializedName("sharingLocation")
    private boolean isSharingLocation = false;
    @SerializedName("sharingPhoneNumber")
    private boolean isSharingPhoneNumber = false;
    @SerializedName("usingBackgroundImage")
    private boolean isUsingBackgroundImage;
    @SerializedName("usingRoundAvatar")
    private boolean isUsingRoundAvatar;
    private ImageBean avatar;//Main Display Avatar
    private boolean displayPrivate = false;
    private boolean disabled = false;
    /**
     * Defaults to 1; this level is what getUserNameWithLevel passes on to build the crowned name.
     */
    private int accountLevel = 1;

    private long createdAt;
    private String account;
    private String pinyin;
    private String accountId;
    private String followerCount;
    private String postCount;
    private String followerRank ;
    private String backgroundColor;
    private String heatIndex;
    private String heatRank;
    private String postRank;
    private String followeeCount;

    private long identityCount;//我的身份数量

    private String alias;
    public boolean isFindByFacebook() {
        return isFindByFacebook;
    }

    public void setFindByFacebook(boolean findByFacebook) {
        isFindByFacebook = findByFacebook;
    }

    public String getHeatIndex() {
        return heatIndex;
    }

    public void setHeatIndex(String heatIndex) {
        this.heatIndex = heatIndex;
    }

    public String getHeatRank() {
        return heatRank;
    }

    public void setHeatRank(String heatRank) {
        this.heatRank = heatRank;
    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

    public String getPostRank() {
        return postRank;
    }

    public void setPostRank(String postRank) {
        this.postRank = postRank;
    }

    public String getFollowerRank() {
        return followerRank;
    }

    public void setFollowerRank(String followerRank) {
        this.followerRank = followerRank;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }


    public void setUsername(String username) {
        // Trims before storing, so "  Ann " is stored as "Ann"; a null becomes "" so later reads
        // never see null through this setter.
        if (username != null) {
            this.username = username.trim();
        } else {
            this.username = "";
        }
        // Notifies data-binding property id 119 after the new value is stored, so observers read
        // the trimmed name.
        notifyPropertyChanged(119);
    }

    public String getUsername() {
        // Gson fills fields by reflection and bypasses setUsername, so a null from JSON can still
        // reach the field; this guard returns "" in that case.
        return username == null ? "" : username;
    }

    public CharSequence getUserNameWithLevel(Context context, int textSize) {
        // Reads the raw field rather than getUsername, so a null name reaches shortenName as null.
        return WelretraUserNameView.buildNameWithCrown(context, WelretraUserNameView.shortenName(username), accountLevel, textSize);
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setCountry(String country) {
        this.country = country;
        notifyPropertyChanged(24);
    }

    public String getCountry() {
        return country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setGender(String gender) {
        this.gender = gender;
        notifyPropertyChanged(56);
        notifyPropertyChanged(36);
    }

    public String getGender() {
        return gender;
    }

    public String getDisplayGender() {
        String[] gender = DbManager.getComponent().getResources().getStringArray(R.array.gender);
        // Maps the codes to entries of the gender string array: "M" to index 0, "F" to 1, "O" to
        // 2; any other value, including null, is returned unchanged.
        return "M".equals(this.gender) ? gender[0] : "F".equals(this.gender) ? gender[1] : "O".equals(this.gender) ? gender[2] : this.gender;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
        // Notifies data-binding property id 10 so views bound to the birthday refresh.
        notifyPropertyChanged(10);
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setAvatar(ImageBean avatar) {
        this.avatar = avatar;
    }

    public ImageBean getAvatar() {
        return avatar;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean isSharingLocation() {
        return isSharingLocation;
    }

    public void setSharingLocation(boolean sharingLocation) {
        isSharingLocation = sharingLocation;
    }

    public boolean isSharingPhoneNumber() {
        return isSharingPhoneNumber;
    }

    public void setSharingPhoneNumber(boolean sharingPhoneNumber) {
        isSharingPhoneNumber = sharingPhoneNumber;
    }

    public boolean isUsingBackgroundImage() {
        return isUsingBackgroundImage;
    }

    public void setUsingBackgroundImage(boolean usingBackgroundImage) {
        isUsingBackgroundImage = usingBackgroundImage;
    }

    public boolean isUsingRoundAvatar() {
        return isUsingRoundAvatar;
    }

    public void setUsingRoundAvatar(boolean usingRoundAvatar) {
        isUsingRoundAvatar = usingRoundAvatar;
        notifyPropertyChanged(121);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        // An empty string counts as absent: "" and null both come back as null, so callers need
        // only a null check.
        return TextUtils.isEmpty(mobilePhoneNumber) ? null : mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
        notifyPropertyChanged(81);
    }

    public ImageBean getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(ImageBean backgroundImage) {
        this.backgroundImage = backgroundImage;
        notifyPropertyChanged(3);
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String name) {
        // Stores a URL rather than the bare name: for name "abc" the field becomes BASE_URL +
        // "/accounts/abc". A value Gson sets directly from JSON skips this.
        this.account = ApiService2.BASE_URL + "/accounts/" + name;
    }

    public boolean isDisplayPrivate() {
        return displayPrivate;
    }

    public void setDisplayPrivate(boolean displayPrivate) {
        this.displayPrivate = displayPrivate;
        notifyPropertyChanged(39);
    }

    public String getPinyin() {
        // Falls back to "#" whenever AppUtils.isValidPinyin rejects the stored initial; the
        // comparator in UserInfoOtherBean uses "#" to push such entries to the end.
        if (AppUtils.isValidPinyin(pinyin)) {
            return pinyin;
        } else {
            return "#";
        }
    }

    public void setPinyin(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            // An empty or null input is stored as a single space rather than null, so the field
            // always holds one character after this setter runs.
            this.pinyin = " ";
        } else {
            char a = pinyin.charAt(0);

            // Arabic alef/hamza variants are grouped under the plain alef
            if (a == 'أ' || a == 'ئ' || a == 'آ' || a == 'ء' || a == 'إ' || a == 'ؤ') {
                this.pinyin = "ا";
            } else {
                // Keeps only the first character, uppercased, so "zhang" is stored as "Z".
                this.pinyin = pinyin.substring(0, 1).toUpperCase();
            }


        }

    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public Integer getIntegerThemeColor() {
        // Stays null when the theme colour is empty or cannot be parsed, so callers must treat
        // null as no theme.
        Integer theme = null;
        if (!TextUtils.isEmpty(themeColor)) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB"; "#FF0000" yields 0xFFFF0000,
                // opaque red, and an unknown string throws IllegalArgumentException, caught below.
                theme = Color.parseColor(themeColor);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        return theme;
    }

    public String getFolloweeCount() {
        return followeeCount;
    }

    public void setFolloweeCount(String followeeCount) {
        this.followeeCount = followeeCount;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public int getAccountLevel() {
        return accountLevel;
    }

    public void setAccountLevel(int accountLevel) {
        this.accountLevel = accountLevel;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        if (alias != null) {
            // Trims like setUsername, with null stored as "", and then notifies data-binding
            // property id 1.
            this.alias = alias.trim();
        } else {
            this.alias = "";
        }
        notifyPropertyChanged(1);
    }

    public long getIdentityCount() {
        return identityCount;
    }

    public void setIdentityCount(long identityCount) {
        this.identityCount = identityCount;
    }

    public Drawable getGenderIcon(Context context) {

        Drawable drawable = null;
        // Any value other than "M", "F" or "O", and a null gender, leave the result null, so
        // callers must handle a missing icon.
        if (gender != null) {
            if (gender.equals("M")) {
                drawable = context.getResources().getDrawable(R.drawable.man_icon_white);
            } else if (gender.equals("F")) {
                drawable = context.getResources().getDrawable(R.drawable.woman_icon_white);

            } else if (gender.equals("O")) {
                drawable = context.getResources().getDrawable(R.drawable.other_icon_white);
            }
        }

        return drawable;


    }


    public Drawable getGenderBgColor(Context context) {

        // mutate() gives this drawable its own state, so setColor below does not recolour other
        // drawables loaded from the same resource; the cast requires gender_bg to be a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.gender_bg).mutate();
        // The drawable is loaded even when the gender is null and then discarded, so a null or
        // unknown gender returns null rather than an uncoloured shape.
        if (gender == null) {
            drawable = null;
        } else if (gender.equals("M")) {
            drawable.setColor(context.getResources().getColor(R.color.man_color));
        } else if (gender.equals("F")) {

            drawable.setColor(context.getResources().getColor(R.color.woman_color));

        } else if (gender.equals("O")) {

            drawable.setColor(context.getResources().getColor(R.color.other_color));
        } else {
            drawable = null;
        }

        return drawable;
    }

    public Drawable getCountryBgColor(Context context) {

        // Same mutated shape as the gender badge, always coloured with country_color, so it never
        // returns null.
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.gender_bg).mutate();
        drawable.setColor(context.getResources().getColor(R.color.country_color));

        return drawable;
    }

    public String getRank(String rank) {
        // Fills the formate_ranking pattern with the localised "ranking" label as its first
        // argument and the given rank as its second.
        return String.format(DbManager.getComponent().getString(R.string.formate_ranking), DbManager.getComponent().getString(R.string.ranking), rank);
    }



    public static class UserInfoBeanComparator implements Comparator<UserInfoBean> {
        @Override
        public int compare(UserInfoBean lhs, UserInfoBean rhs) {
            // Compares the lowercased initials from getPinyin, so "a" and "A" tie and invalid
            // entries compare as "#".
            return lhs.getPinyin().toLowerCase().compareTo(rhs.getPinyin().toLowerCase());
        }
    }

    @Override
    public String toString() {
        return "UserInfoBean{" +
                "id='" + id + '\'' +
                ", password=" + (password == null ? "null" : "'****'") +
                ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                ", backgroundImage=" + backgroundImage +
                ", username='" + username + '\'' +
                ", synopsis='" + synopsis + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", gender='" + gender + '\'' +
                ", disabled=" + disabled +
                ", createdAt=" + createdAt +
                ", accountId=" + accountId +
                '}';
    }
}
