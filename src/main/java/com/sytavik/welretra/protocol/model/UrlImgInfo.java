/*
 * An image URL with its pixel size, read from JSON keys url, w and h, that can travel as a
 * Parcelable. isGif and isPortraitView derive display hints from these fields. The Parcel write
 * order and read order, url then width then height, must match.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UrlImgInfo implements Parcelable {

    private static final String GifPostfix = ".GIF";

    @SerializedName("url")
    public String stringUrl;

    @SerializedName("w")
    public int width;

    @SerializedName("h")
    public int height;

    /**
     * Declared explicitly because the Parcel constructor exists; without it the class would have
     * no no-argument constructor.
     */
    public UrlImgInfo() {
    }

    /**
     * 是否GIF图
     */
    public boolean isGif() {
        // Compares the last four characters with ".GIF" ignoring case, so "a/b.gif" gives true,
        // while "a/b.gif?x=1", a null URL or one shorter than four characters gives false.
        return stringUrl != null && stringUrl.length() >= 4
                && stringUrl.substring(stringUrl.length() - 4).compareToIgnoreCase(GifPostfix) == 0;
    }

    /**
     * 是不是竖图
     */
    public boolean isPortraitView() {
        // Square images count as portrait, and a 0 by 0 size, as when w and h are missing, also
        // gives true.
        return width <= height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stringUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Reads the string and then the two ints in the order writeToParcel wrote them.
     */
    protected UrlImgInfo(Parcel in) {
        this.stringUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<UrlImgInfo> CREATOR = new Parcelable.Creator<UrlImgInfo>() {
        @Override
        public UrlImgInfo createFromParcel(Parcel source) {
            return new UrlImgInfo(source);
        }

        @Override
        public UrlImgInfo[] newArray(int size) {
            return new UrlImgInfo[size];
        }
    };
}
