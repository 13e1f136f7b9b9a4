/*
 * Holds a uid, mobile number and email; fromJson reads them by key from a JSON object, and
 * createMock returns fixed placeholder values.
 */
package com.sytavik.accountkit.account;

import org.json.JSONObject;

import static com.sytavik.accountkit.util.JsonUtils.optString;

public class AccountInfo {
    public String uid;
    public String mobile;
    public String email;

    public static AccountInfo fromJson(JSONObject json) {
        String uid = optString(json, "uid");
        String mobile = optString(json, "mobile");
        String email = optString(json, "email");

        AccountInfo item = new AccountInfo();
        item.uid = uid;
        item.mobile = mobile;
        item.email = email;
        return item;
    }

    /**
     * Sample values for use without a server; nothing here is parsed.
     */
    public static AccountInfo createMock() {
        AccountInfo item = new AccountInfo();
        item.uid = "xxxx";
        item.mobile = "12345678";
        item.email = "www@swe";
        return item;
    }
}
