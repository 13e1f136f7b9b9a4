/*
 * Sends action 18 to the account endpoint and records in token the user logged in when the request
 * object is created. The login check still runs against the client's user at call time.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.http.HttpRequest;

/**
 * 创建时记录当前用户的请求
 */

public class TokenBoundRequest extends LoginRequiredRequest {
    public UserInfo token;

    protected TokenBoundRequest(AccountManager client) {
        super(client);
        token = client.getUser();
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "18")
                .setEncryption(session.credentials, true);
    }
}
