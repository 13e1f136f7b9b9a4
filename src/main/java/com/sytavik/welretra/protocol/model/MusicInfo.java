/*
 * Carries one music track's details and passes them between Android components as a Parcel.
 * Identity comes from musicid alone: equals and hashCode both use only musicid, so two instances
 * with the same id but different titles are equal. writeToParcel and the Parcel constructor must
 * list the fields in the same order, which is not the order they are declared in.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {
    public long musicid;
    public String title;
    public String description;
    public String musicurl;
    public String duration;
    public String musicnickname;
    public long musicuserid;
    public String imageurl;
    public boolean status;
    public boolean isfavorite;//是否收藏了；
    public long createtime;
    public boolean isLocalMusic;//是否是本地的音乐；
    public String downloadPath;//下载路径；

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof MusicInfo &&
                this.musicid == ((MusicInfo) o).musicid;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of musicid and multiplies by 17, so equal ids always give equal
        // hashes; for musicid 7 it hashes "7".
        return String.valueOf(musicid).hashCode() * 17;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.musicid);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.musicurl);
        dest.writeString(this.duration);
        dest.writeString(this.musicnickname);
        dest.writeLong(this.musicuserid);
        dest.writeString(this.imageurl);
        // Each boolean is written as one byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.status ? (byte)1 : (byte)0);
        dest.writeByte(this.isfavorite ? (byte)1 : (byte)0);
        // downloadPath is written before isLocalMusic and the constructor reads them in that same
        // order; swapping either side alone would shift every later field.
        dest.writeString(this.downloadPath);
        dest.writeByte(this.isLocalMusic ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createtime);
    }

    public MusicInfo() {
    }

    protected MusicInfo(Parcel in) {
        this.musicid = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.musicurl = in.readString();
        this.duration = in.readString();
        this.musicnickname = in.readString();
        this.musicuserid = in.readLong();
        this.imageurl = in.readString();
        this.status = in.readByte()!=0;
        this.isfavorite = in.readByte()!=0;
        this.downloadPath = in.readString();
        this.isLocalMusic = in.readByte() != 0;
        this.createtime = in.readLong();
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
