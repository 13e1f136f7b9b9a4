/*
 * Looks up account details by username and country code with action 15. Both values go in an
 * encrypted POST body, and an AccountInfo is parsed from a successful reply.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按用户名与国家码获取账户信息
 */

public class CountryUserRequest extends AuthenticatedRequest<AccountInfo> {
    public String username;
    public String countryCode;

    public CountryUserRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "15")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject json = super.buildBody();
        json.put("username", username);
        json.put("usercountrycode", countryCode);
        return json;
    }

    @Override
    protected Result<AccountInfo> handleResponse(int code, String message, JSONObject response) {
        // Only resultcode 0 is parsed; every other code passes the server's message through with
        // null data.
        if (code != 0) {
            return newResult(code, message, (AccountInfo) null);
        }
        AccountInfo userInfo = AccountInfo.fromJson(response);
        return newResult(code, message, userInfo);
    }
}
