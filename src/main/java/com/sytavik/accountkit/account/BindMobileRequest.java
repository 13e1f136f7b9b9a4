/*
 * Binds a mobile number to the logged-in user with action 13: it sends the country code, number,
 * SMS code, security code and an optional password, and on success copies the returned security
 * mobile into the current user.
 */
package com.sytavik.accountkit.account;

import android.text.TextUtils;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import static com.sytavik.accountkit.util.JsonUtils.optString;

/**
 * 绑定手机协议
 */
public class BindMobileRequest extends LoginRequiredRequest {
    public String countryCode;
    public String mobile;
    public String mobileCode;
    /**
     * securityMobileCode and password default to empty strings, so the security code key is always
     * sent.
     */
    public String securityMobileCode = "";
    public String password = "";

    public BindMobileRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "13")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject object = super.buildBody();
        object.put("securitymobilecode", securityMobileCode);
        object.put("usercountrycode", countryCode);
        object.put("mobilecode", mobileCode);
        object.put("mobile", mobile);
        // The password key is sent only when a password is set.
        if (!TextUtils.isEmpty(password)) {
            object.put("password", password);
        }
        return object;
    }

    @Override
    protected void onResponse(int code, String message, JSONObject json, Result<Nothing> nothingResult) {
        super.onResponse(code, message, json, nothingResult);
        if (code != 0) return;
        String mobile = optString(json, "securitymobile");
        // A success reply without securitymobile leaves the user untouched; with one, getUser must
        // be non-null, and the mobile is also marked active.
        if (!TextUtils.isEmpty(mobile)) {
            client.getUser().setSecurityMobile(mobile);
            client.getUser().setMobileActive(true);
        }
    }
}
