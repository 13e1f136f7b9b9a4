/*
 * Changes the user's security email with action 14, sending the old and new address, the password
 * and the operator type, and on success stores the returned address on the current user.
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
 * 修改安全邮箱协议
 */
public class ChangeEmailRequest extends LoginRequiredRequest {
    public String oldEmail = "";
    public String newEmail;
    public String password = "";
    /**
     * Sent as a decimal string, so the default 0 goes out as "0".
     */
    public int operatorType = 0;

    public ChangeEmailRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "14")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject object = super.buildBody();
        object.put("newemail", newEmail);
        // password and oldEmail default to empty strings, so these keys are always present.
        object.put("password", password);
        object.put("oldemail", oldEmail);
        object.put("operatortype", String.valueOf(operatorType));
        return object;
    }

    @Override
    protected void onResponse(int code, String message, JSONObject json, Result<Nothing> nothingResult) {
        super.onResponse(code,message,json,nothingResult);
        if (code != 0) return;
        String securityEmail = optString(json, "securityemail");
        // The new address is stored as inactive and replaces any previous EmailInfo; getUser must
        // be non-null here.
        if (!TextUtils.isEmpty(securityEmail)) {
            UserInfo.EmailInfo email = new UserInfo.EmailInfo();
            email.address = securityEmail;
            email.active = false;
            client.getUser().setEmail(email);
        }
    }
}
