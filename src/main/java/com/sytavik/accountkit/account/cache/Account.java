/*
 * Holds one cached login record (id, type, names, auto-login sign, country code and a millisecond
 * timestamp) and converts it to and from JSON for the cache files and to and from a Parcel. Two
 * records are equal when their ids match, but they are ordered by timestamp alone, so a sorted
 * list runs from oldest to newest. fromJson decides which stored records are kept: it drops any
 * with an empty id or an unlisted type.
 */
package com.sytavik.accountkit.account.cache;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sytavik.accountkit.account.ServerClock;
import com.sytavik.accountkit.account.UserInfo;
import com.sytavik.accountkit.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Account implements Comparable<Account>, Parcelable {

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /**
     * Set to ServerClock.now() by the no-arg constructor, then replaced by the stored millis in
     * fromJson and by the parceled value in the Parcel constructor.
     */
    private long timestamp;
    private String id;
    private int type;
    private String name;
    private String displayName;
    private String sign;
    private String countryCode;

    private static final String ID_KEY = "id";
    private static final String TYPE_KEY = "type";
    private static final String NAME_KEY = "name";
    private static final String DISPLAY_NAME_KEY = "dname";
    private static final String SIGN_KEY = "sign";
    private static final String MILLIS_KEY = "millis";
    private static final String COUNTRY_CODE_KEY = "ccode";

    /**
     * Every factory goes through here, so a record from createDefault or fromLoginInfo carries the
     * current server time and sorts as the newest.
     */
    public Account() {
        timestamp = ServerClock.now();
    }

    public static Account createDefault() {
        Account account = new Account();
        account.id = "uid";
        account.type = 1;
        account.name = "username";
        account.displayName = "displayname";
        account.sign = "autologinsign";
        account.countryCode = "CN";
        return account;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A null name, sign or country code is stored as an empty string, while id and displayName are
     * put as they are. Returns null only when a put throws JSONException.
     */
    public JSONObject toJson() {
        JSONObject rec = new JSONObject();
        try {
            rec.put(ID_KEY, id);
            rec.put(TYPE_KEY, type);
            rec.put(NAME_KEY, name == null ? "" : name);
            rec.put(SIGN_KEY, sign == null ? "" : sign);
            rec.put(MILLIS_KEY, timestamp);
            rec.put(DISPLAY_NAME_KEY, displayName);
            rec.put(COUNTRY_CODE_KEY, countryCode == null ? "" : countryCode);
            return rec;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares ids only, so two records of one user with different signs or timestamps count as
     * equal. mergeAccount, removeAccounts and clearAccountSign rely on this to find the stored
     * copy.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Account)) {
            return false;
        }
        Account other = (Account) obj;
        return id.equals(other.id);
    }

    public int getType() {
        return type;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor, field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(sign);
        dest.writeString(countryCode);
    }

    /**
     * Returns null when the id is empty, when the type is not 1, 2, 4 or 8, or when reading any
     * field throws. For example, type 3 or 16 yields null, and readAccountsFile then skips that
     * record.
     */
    public static Account fromJson(JSONObject rec) {
        Account account = new Account();
        try {
            account.id = JsonUtils.optString(rec, ID_KEY);
            if (TextUtils.isEmpty(account.id)) {
                return null;
            }
            account.type = JsonUtils.optNumber(rec, TYPE_KEY).intValue();
            switch (account.type) {
                case 1:
                case 2:
                case 4:
                case 8:
                    break;
                default:
                    return null;
            }
            account.name = JsonUtils.optString(rec, NAME_KEY);
            account.sign = JsonUtils.optString(rec, SIGN_KEY);
            account.timestamp = JsonUtils.optNumber(rec, MILLIS_KEY).longValue();
            account.displayName = JsonUtils.optString(rec, DISPLAY_NAME_KEY);
            account.countryCode = JsonUtils.optString(rec, COUNTRY_CODE_KEY);
            return account;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected Account(Parcel in) {
        timestamp = in.readLong();
        id = in.readString();
        type = in.readInt();
        name = in.readString();
        displayName = in.readString();
        sign = in.readString();
        countryCode = in.readString();
    }

    /**
     * The type is copied without the check that fromJson makes. A record saved with type 3, for
     * example, is written to the file but dropped when it is read back.
     */
    public static Account fromLoginInfo(UserInfo info, String countryCode) {
        Account account = new Account();
        account.id = info.getUid();
        account.sign = info.getAutoLoginSign();
        account.name = info.getUsername();
        account.type = info.getType();
        account.displayName = info.getDisplayName();
        account.countryCode = countryCode;
        return account;
    }

    public boolean hasSign() {
        return !TextUtils.isEmpty(sign);
    }

    /**
     * Collections.sort in AccountCache uses this ordering; that sort is stable, so records with
     * equal timestamps keep their order.
     */
    @Override
    public int compareTo(@NonNull Account o) {
        // 比较时间戳, 升序
        return Long.compare(this.timestamp, o.timestamp);
    }
}
