/*
 * Checks a user by uid with action 12, POSTed to the account URL and encrypted with the session
 * credentials.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验用户协议
 */
public class QueryUserRequest extends SimpleRequest {
    public String uid;

    public QueryUserRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "12")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject object = super.buildBody();
        // uid is the only field added to the inherited body; a null uid leaves the key out.
        object.put("uid", uid);
        return object;
    }
}
