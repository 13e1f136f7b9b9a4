/*
 * Sends action 2 to the common endpoint as an encrypted POST and, on resultcode 0, calls refresh
 * on the client's current session.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONObject;

/**
 * 登出
 */

public class LogoutRequest extends SimpleRequest {

    public LogoutRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.COMMON_TAG))
                .setMethod("POST")
                .addHeader("actionid", "2")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected void onResponse(int code, String message, JSONObject response, Result<Nothing> result) {
        // Failed logouts leave the session untouched. The null check is needed because the
        // client's session may already have been cleared, for example by a code 6 reply.
        if (code == 0) {
            SessionToken session = client.getSession();
            if (session != null) {
                session.refresh();
            }
        }
    }
}
