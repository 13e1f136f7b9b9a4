/*
 * Sends action 25 with a username to the account endpoint, encrypted with the inherited session
 * credentials, and turns a successful reply into a CountryList.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按用户名查询
 */

public class CheckUsernameRequest extends AuthenticatedRequest<CountryList> {
    // 用户名
    public String username;

    public CheckUsernameRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "25")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject json = super.buildBody();
        json.put("username", username);
        return json;
    }

    @Override
    protected Result<CountryList> handleResponse(int code, String message, JSONObject response) {
        // Any non-zero resultcode returns the server message with null data. This includes the
        // session (6) and access (7) codes already handled in BaseRequest; only code 0 is parsed.
        if (code != 0) {
            return newResult(code, message, (CountryList) null);
        }
        CountryList countryList = CountryList.fromDataJson(response);
        return newResult(code, message, countryList);
    }
}
