/*
 * Sends a caller-filled map as the JSON body under a given action code, with factories for codes
 * 20 and 21. The access token comes from its own token field rather than the client's user.
 */
package com.sytavik.accountkit.account;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求参数（JSONObject）由 params 提供的操作
 */

public class ParamsRequest2 extends ApiRequest {
    public Map<String, Object> params;
    public UserInfo token;

    protected ParamsRequest2(AccountManager client, int actionCode) {
        super(client);
        this.actionCode = actionCode;
    }

    public static ParamsRequest2 createSaveUserData(AccountManager client) {
        return new ParamsRequest2(client, 20);
    }

    public static ParamsRequest2 createUpdateUserInfo(AccountManager client) {
        return new ParamsRequest2(client, 21);
    }

    @Override
    protected JSONObject buildBody() {
        return new JSONObject(params);
    }

    @Override
    protected UserInfo getAccessToken() {
        // A null token means no accesstoken header, since BaseRequest adds one only for a non-null
        // user.
        return token;
    }
}
