/*
 * Sends action 17 with a uid in an encrypted POST body and returns only the server's code and
 * message.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 uid 为参数的请求
 */

public class UidRequest extends SimpleRequest {
    public String uid;

    public UidRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "17")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject json = super.buildBody();
        // With org.json, putting a null uid removes the key, so the body is then sent without uid.
        json.put("uid", uid);
        return json;
    }
}
