/*
 * Auto-login with action code 9, sending the sign of a cached account; signedRequest must be set
 * before call, since buildBody reads it.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.account.cache.Account;
import com.sytavik.accountkit.common.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginRequest extends ApiRequest {

    public Account signedRequest;

    public AutoLoginRequest(AccountManager client) {
        super(client);
        this.actionCode = 9;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject object = super.buildBody();
        object.put("autologinsign", signedRequest.getSign());
        return object;
    }

    @Override
    protected void onResponse(int resultCode, String codeMessage, JSONObject data, Result<UserInfo> result) {
        super.onResponse(resultCode, codeMessage, data, result);
        // After the normal handling, result 9002 makes the account cache update this account with
        // the value 3.
        if (resultCode == 9002) {
            client.getAccountCache().updateAccount(3, signedRequest);
        }
    }
}
