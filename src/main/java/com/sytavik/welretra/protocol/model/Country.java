/*
 * A country with a code and a name that travels between screens as a Parcelable; equality and
 * hashing both use the code and the name together.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Country implements Parcelable {
    /**
     * Gson fills this from the JSON key countrycode; name keeps its own field name as its key.
     */
    @SerializedName("countrycode")
    private String code;
    private String name;

    public Country() {
    }

    public Country(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** Equal by code and name: the country list returns a result only for a different country. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Country)) {
            return false;
        }
        Country other = (Country) o;
        return java.util.Objects.equals(code, other.code) && java.util.Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal countries get equal hashes.
        return java.util.Objects.hash(code, name);
    }

    // Parcelable: the country list screen hands the picked country back in its result intent.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so name is read first and code second,
            // matching writeToParcel; swapping the write order would swap the fields.
            return new Country(in.readString(), in.readString());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
