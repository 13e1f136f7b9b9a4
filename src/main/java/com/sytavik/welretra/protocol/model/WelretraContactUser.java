package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.locale.LocaleManager;
import app.pinyin.PinyinHelper;

import com.google.gson.annotations.SerializedName;

public class WelretraContactUser implements Parcelable{

    public int viplevel;
    public long userid;
    public String nickname;
    public String synopsis;
    @SerializedName("headicon")
    public String avatar;
    public int relationtype;

    /**
     * Transient caches, so Gson neither reads nor writes them; an empty value means the key has
     * not been computed yet.
     */
    protected transient String nicknameLetter;
    protected transient String initialLetter;

    public WelretraContactUser() {
    }

    public String getAvatar() {
        return avatar;
    }


    /**
     * An empty nickname gives "#". Otherwise the pinyin of the first character is cached through
     * setInitialLetter. The cached value is returned only if LocaleManager says it starts with a
     * letter; otherwise "#" is returned.
     */
    public String getInitialLetter(){
        if (TextUtils.isEmpty(nickname)){
            return "#";
        }
        if (TextUtils.isEmpty(initialLetter)) {
            setInitialLetter(PinyinHelper.toPinyin(nickname.charAt(0)));
        }
        return LocaleManager.startsWithLetter(initialLetter) ? initialLetter : "#";
    }

    public String getNickname() {
        return nickname==null?"":nickname;
    }

    /**
     * Returns "" for an empty nickname; otherwise runs getPinyin once and returns the cached
     * string on later calls.
     */
    public String getNicknameLetter() {
        if (TextUtils.isEmpty(nickname)) {
            return "";
        }
        if (TextUtils.isEmpty(nicknameLetter)) {
            nicknameLetter = getPinyin();
        }
        return nicknameLetter;
    }

    public int getRelationtype() {
        return relationtype;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public long getUserid() {
        return userid;
    }

    private String getPinyin() {
        if (TextUtils.isEmpty(nickname)) {
            return null;
        }

        StringBuffer array = new StringBuffer();
        for (int i = 0; i < nickname.length(); i++) {
            char c = nickname.charAt(i);
            if (!LocaleManager.startsWithLetter(String.valueOf(c))){
                String s = PinyinHelper.toPinyin(c).toUpperCase();
                array.append(s);
            }else {
                switch (c) {
                    case '\u0623':
                    case '\u0626':
                    case '\u0622':
                    case '\u0621':
                    case '\u0625':
                    case '\u0624': {
                        array.append('\u0627');
                        break;
                    }
                    default: {
                        array.append(String.valueOf(c).toUpperCase());
                    }

                }
            }

        }
        return array.toString();
    }

    @Override
    public boolean equals(Object o) {
        return  o != null && o instanceof WelretraContactUser
                && this.getUserid() == ((WelretraContactUser)o).getUserid();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does; userid 5 gives 5, and
        // equal ids always hash alike.
        return (int)(((userid) ^ (userid >>> 32)));
    }

    public boolean isFriend() {
        // relationtype 2 is the only value treated as a friend.
        return 2 == relationtype;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setInitialLetter(String initialLetter) {
        if (TextUtils.isEmpty(initialLetter)) {
            this.initialLetter = "#";
        } else {
            char c = initialLetter.charAt(0);
            switch (c) {
                case '\u0623':
                case '\u0626':
                case '\u0622':
                case '\u0621':
                case '\u0625':
                case '\u0624': {
                    this.initialLetter = '\u0627'+"";
                    break;
                }
                default: {
                    this.initialLetter = initialLetter.substring(0, 1).toUpperCase();
                }
            }
        }
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRelationtype(int relationtype) {
        this.relationtype = relationtype;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // Falls back to the numeric id when nickname is null, so the text is never the word null.
        return nickname==null?String.valueOf(userid):nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match CREATOR: userid, nickname, synopsis, initialLetter, avatar,
     * relationtype, viplevel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.synopsis);
        dest.writeString(this.initialLetter);
        dest.writeString(this.avatar);
        dest.writeInt(this.relationtype);
        dest.writeInt(this.viplevel);
    }

    public static final Creator<WelretraContactUser> CREATOR = new Creator<WelretraContactUser>() {
        @Override
        public WelretraContactUser createFromParcel(Parcel source) {
            WelretraContactUser contactUser = new WelretraContactUser();
            contactUser.setUserid(source.readLong());
            contactUser.setNickname(source.readString());
            contactUser.setSynopsis(source.readString());
            // Stored as read, so a null stays null and is computed again on demand.
            contactUser.initialLetter = source.readString();
            contactUser.setAvatar(source.readString());
            contactUser.setRelationtype(source.readInt());
            contactUser.viplevel = source.readInt();
            return contactUser;
        }

        @Override
        public WelretraContactUser[] newArray(int size) {
            return new WelretraContactUser[size];
        }
    };
}
