/*
 * A LoginRequest sending action code 10, whose access-token header comes from the token field
 * rather than the client's current user.
 */
package com.sytavik.accountkit.account;

/**
 * 使用指定的 token 作为 accesstoken 的请求
 */

public class UserTokenRequest extends LoginRequest {
    public UserInfo token;

    public UserTokenRequest(AccountManager client) {
        super(client);
        actionCode = 10;
    }

    @Override
    protected UserInfo getAccessToken() {
        return token;
    }
}
