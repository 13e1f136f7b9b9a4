/*
 * A web game entry with id, names, images, URL and description, mapped from game-prefixed JSON
 * keys, that can travel as a Parcelable. extra comes from the JSON key type, holds EXTRA_NONE,
 * EXTRA_HOT or EXTRA_NEW, and defaults to 0. writeToParcel and the Parcel constructor must handle
 * the seven fields in the same order.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebGame implements Parcelable {

    /**
     * Values stored in extra.
     */
    public static final int EXTRA_NONE = 0;
    public static final int EXTRA_HOT = 1;
    public static final int EXTRA_NEW = 2;

    @SerializedName("gameid")
    public long id;

    @SerializedName("gamename")
    public String name;

    @SerializedName("gamethumbimgurl")
    public String thumbnailUrl;

    @SerializedName("gameimageurl")
    public String imageUrl;

    @SerializedName("gameurl")
    public String url;

    @SerializedName("gamedescription")
    public String desc;

    @SerializedName("type")
    public int extra = 0;

    /**
     * Declared explicitly because the Parcel constructor exists; creating an instance through it
     * runs the initializer, so extra starts at 0.
     */
    public WebGame() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name, thumbnailUrl, imageUrl, url, desc and extra in that order. The Parcel
        // constructor reads them back in exactly this order because Parcel values carry no names.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.url);
        dest.writeString(this.desc);
        dest.writeInt(this.extra);
    }

    protected WebGame(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.thumbnailUrl = in.readString();
        this.imageUrl = in.readString();
        this.url = in.readString();
        this.desc = in.readString();
        this.extra = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<WebGame> CREATOR = new Creator<WebGame>() {
        @Override
        public WebGame createFromParcel(Parcel source) {
            return new WebGame(source);
        }

        @Override
        public WebGame[] newArray(int size) {
            return new WebGame[size];
        }
    };
}
