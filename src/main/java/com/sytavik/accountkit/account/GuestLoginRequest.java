/*
 * Guest login: action code 8, the inherited body, and skipAccessToken set.
 */
package com.sytavik.accountkit.account;

/**
 * 跳过登录协议
 */
public class GuestLoginRequest extends ApiRequest {

    public GuestLoginRequest(AccountManager client) {
        super(client);
        this.actionCode = 8;
        this.skipAccessToken = true;
    }
}
