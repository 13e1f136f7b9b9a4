// Stand-in for PictureSelector 2.2's LocalMedia (that version is not served): a picked file, under
// the names the app calls (g() path, c() duration, h() picture type, the compressed and cut copies).
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {
    private final String path;
    private final long duration;
    private final String pictureType;
    private String compressPath;
    private String cutPath;

    public LocalMedia(String path, long duration, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.pictureType = pictureType;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        duration = in.readLong();
        pictureType = in.readString();
        compressPath = in.readString();
        cutPath = in.readString();
    }

    /** Whether a compressed copy exists, and its path. */
    public boolean w() {
        return compressPath != null;
    }

    public String a() {
        return compressPath;
    }

    /** Whether a cut (cropped) copy exists, and its path. */
    public boolean x() {
        return cutPath != null;
    }

    public String b() {
        return cutPath;
    }

    /** The file's path. */
    public String g() {
        return path;
    }

    /** The video's length in ms. */
    public long c() {
        return duration;
    }

    /** The MIME type, such as image/jpeg or video/mp4. */
    public String h() {
        return pictureType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeString(pictureType);
        dest.writeString(compressPath);
        dest.writeString(cutPath);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
