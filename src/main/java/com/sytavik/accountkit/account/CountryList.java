/*
 * Parses the server's country list into Country2 entries, either from a plain data array or from a
 * fuller reply that also carries help and register URLs. Both parsers always return a non-null
 * CountryList with a non-null list, empty when the array key is missing, and skip entries that
 * Country2.fromJson rejects. findCountry looks up an entry by code, defaultCountries gives a fixed
 * two-entry list, and Country2 can be passed through a Parcel.
 */
package com.sytavik.accountkit.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.sytavik.accountkit.util.JsonUtils.optJsonArray;
import static com.sytavik.accountkit.util.JsonUtils.optNumber;
import static com.sytavik.accountkit.util.JsonUtils.optString;

public class CountryList {

    public List<Country2> countries;
    public String helpUrl;
    public String registerUrl;

    public static CountryList fromDataJson(JSONObject json) {

        CountryList countryList = new CountryList();
        countryList.countries = new ArrayList<>();

        JSONArray list = optJsonArray(json, "data");
        if (list == null) {
            return countryList;
        }
        // optJSONObject gives null for an entry that is not an object, and Country2.fromJson turns
        // that into a null that is skipped.
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = list.optJSONObject(i);
            Country2 country = Country2.fromJson(object);
            if (country != null) {
                countryList.countries.add(country);
            }
        }
        return countryList;
    }

    /**
     * The input is uppercased but stored codes are compared as parsed, so cn finds an entry coded
     * CN, while an entry stored as cn is never found. Empty input or an empty list gives null.
     */
    public Country2 findCountry(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) return null;
        if (countries == null || countries.size() <= 0) return null;
        countryCode = countryCode.toUpperCase();
        for (int i = 0; i < countries.size(); i++) {
            Country2 item = countries.get(i);
            if (countryCode.equals(item.code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A fixed fallback list; Arrays.asList gives a fixed-size list, so adding to it throws
     * UnsupportedOperationException.
     */
    public static List<Country2> defaultCountries() {
        Country2 country1 = new Country2();
        country1.code ="CN";
        country1.allowSms = true;
        country1.name = "China";
        country1.prefix = "86";

        Country2 country2 = new Country2();
        country2.code ="US";
        country2.allowSms = false;
        country2.name = "American";
        country2.prefix = "1";

        return Arrays.asList(country1,country2);
    }

    public static CountryList fromJson(JSONObject data) {
        String helpUrl = optString(data, "helpurl");
        String registerUrl = optString(data, "userregisterurl");

        CountryList item = new CountryList();
        item.helpUrl = helpUrl;
        item.registerUrl = registerUrl;
        item.countries = new ArrayList<>();


        JSONArray list = optJsonArray(data, "countrylist");
        if (list == null) {
            return item;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = list.optJSONObject(i);
            Country2 country = Country2.fromJson(object);
            if (country != null) {
                item.countries.add(country);
            }
        }
        return item;
    }

    public static class Country2 implements Parcelable {
        public String code;
        public String name;
        public String prefix;
        public boolean allowSms;

        /**
         * Protected, so instances come from fromJson, the Parcel creator or defaultCountries.
         */
        protected Country2() {

        }

        public String getCode() {
            return code;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes code, name, prefix and an SMS byte in this order; the Parcel constructor reads
         * them back in the same order, so both must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(name);
            dest.writeString(prefix);
            dest.writeByte(allowSms ? (byte) 1 : (byte) 0);
        }

        protected Country2(Parcel in) {
            code = in.readString();
            name = in.readString();
            prefix = in.readString();
            allowSms = in.readByte() != 0;
        }

        public static final Creator<Country2> CREATOR = new Creator<Country2>() {
            @Override
            public Country2 createFromParcel(Parcel source) {
                return new Country2(source);
            }

            @Override
            public Country2[] newArray(int size) {
                return new Country2[size];
            }
        };

        /**
         * A null input gives null; a missing issend leaves allowSms false, while any nonzero value
         * such as 2 sets it true. Any exception while reading is printed and also gives null.
         */
        public static Country2 fromJson(JSONObject json) {
            if (json == null) return null;
            try {
                Country2 country = new Country2();
                country.code = optString(json, "countrycode");
                country.name = optString(json, "countryname");
                country.prefix = optString(json, "smsprefix");
                Number number = optNumber(json, "issend");
                if (number != null) {
                    country.allowSms = number.intValue() == 0 ? false : true;
                }
                return country;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
