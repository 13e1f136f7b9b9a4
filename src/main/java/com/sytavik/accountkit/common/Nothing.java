package com.sytavik.accountkit.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The data of a result that carries none; it travels in result intents as an empty parcel.
 */
public final class Nothing implements Parcelable {
    public static final Nothing VALUE = new Nothing();

    public static final Creator<Nothing> CREATOR = new Creator<Nothing>() {
        @Override
        public Nothing createFromParcel(Parcel source) {
            return VALUE;
        }

        @Override
        public Nothing[] newArray(int size) {
            return new Nothing[size];
        }
    };

    private Nothing() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
