/*
 * Base for login-style requests: each POSTs to the account base URL with its actionCode as the
 * actionid header, encrypts with the session credentials, and on result 0 parses the data into a
 * UserInfo.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONObject;

import static com.sytavik.accountkit.util.LogUtils.logString;

/**
 * 客户端主动发起的登录请求， 例如 普通登录, 第三方登录, 跳过
 *
 */
public class ApiRequest extends AuthenticatedRequest<UserInfo> {

    /**
     * Set by each subclass constructor or factory; UserInfo.fromJson also uses it to decide
     * whether a security check is needed.
     */
    protected int actionCode;
    private boolean retried = false;

    protected ApiRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", String.valueOf(actionCode))
                .setEncryption(session.credentials, true);
    }

    @Override
    protected Result<UserInfo> handleResponse(int resultCode, String message, JSONObject data) {
        if (resultCode != 0) {
            // 重试一次
            if (!retried && resultCode == 6) {
                retried = true;
                // Re-runs the whole call; the session is already cleared, so it shakes hands again.
                return call();
            }
            return Result.error(resultCode, message);
        } else {
            UserInfo user = UserInfo.fromJson(client,data, actionCode);
            if (user == null) {
                logString("Login", "user format error.");
                return networkError();
            }
            return Result.success(message, user);
        }
    }

}
