/*
 * A name paired with a numeric id, read from JSON keys name and id, that can travel between
 * Android components as a Parcelable. PublishPostParam uses it for both quoted users and quoted
 * topics. writeToParcel and the Parcel constructor must keep the same order, name then identity,
 * because Parcel values are read back by position.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QuoteInfo implements Parcelable {

    public String name;
    @SerializedName("id")
    public long identity;

    public QuoteInfo(String name, long identity) {
        this.name = name;
        this.identity = identity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeLong(this.identity);
    }

    /**
     * Reads in the same order that writeToParcel wrote; changing one side without the other
     * mismatches the string and the long.
     */
    protected QuoteInfo(Parcel in) {
        this.name = in.readString();
        this.identity = in.readLong();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<QuoteInfo> CREATOR = new Creator<QuoteInfo>() {
        @Override
        public QuoteInfo createFromParcel(Parcel source) {
            return new QuoteInfo(source);
        }

        @Override
        public QuoteInfo[] newArray(int size) {
            return new QuoteInfo[size];
        }
    };
}
