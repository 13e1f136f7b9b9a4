/*
 * Reconnect request with action code 26 that adds the caller-set accessToken to the inherited body
 * and sets skipAccessToken.
 */
package com.sytavik.accountkit.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重连请求
 */
public class AccessTokenRequest extends ApiRequest {
    public String accessToken;

    public AccessTokenRequest(AccountManager client) {
        super(client);
        this.actionCode = 26;
        this.skipAccessToken = true;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject object = super.buildBody();
        // A null accessToken leaves the key out, since JSONObject.put with a null value removes
        // the mapping.
        object.put("accesstoken", accessToken);
        return object;
    }
}
