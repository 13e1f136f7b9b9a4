/*
 * Record of four public fields that Android can pass between components through a Parcel, written
 * and read back in one fixed order.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialTopic implements Parcelable {
    public long specialtopicid;
    public String specialtopicname;
    public String specialtopicinfo;
    public String imageurl;

    public SpecialTopic() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, one long then three strings; changing one
     * side alone scrambles the values.
     */
    protected SpecialTopic(Parcel in) {
        specialtopicid = in.readLong();
        specialtopicname = in.readString();
        specialtopicinfo = in.readString();
        imageurl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(specialtopicid);
        dest.writeString(specialtopicname);
        dest.writeString(specialtopicinfo);
        dest.writeString(imageurl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; newArray only allocates null
     * slots.
     */
    public static final Creator<SpecialTopic> CREATOR = new Creator<SpecialTopic>() {
        @Override
        public SpecialTopic createFromParcel(Parcel in) {
            return new SpecialTopic(in);
        }

        @Override
        public SpecialTopic[] newArray(int size) {
            return new SpecialTopic[size];
        }
    };
}
