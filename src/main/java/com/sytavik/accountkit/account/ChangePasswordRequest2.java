/*
 * Sends action 11 to the account endpoint with the current and new password in an encrypted POST
 * body. The inherited login check returns an error before sending when no user is logged in.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class ChangePasswordRequest2 extends LoginRequiredRequest {

    public String password;
    public String newPassword;

    public ChangePasswordRequest2(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "11")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject json = super.buildBody();
        json.put("password", password);
        json.put("newpassword", newPassword);
        return json;
    }
}
