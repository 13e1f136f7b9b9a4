/*
 * Sets a new password for the given uid under action 16, POSTed to the account URL and encrypted
 * with the session credentials, with a security SMS code sent alongside.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码协议
 */
public class ChangePasswordRequest extends SimpleRequest {
    public String uid;
    public String securityMobileCode;
    public String newPassword;

    public ChangePasswordRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "16")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        // uid, security code and new password are added to whatever the inherited body holds.
        JSONObject object = super.buildBody();
        object.put("uid", uid);
        object.put("securitymobilecode", securityMobileCode);
        object.put("newpassword", newPassword);
        return object;
    }
}
