/*
 * Third-party login whose body is built only from a caller-given map, with action 6, or action 7
 * through createFromParamsAlt.
 */
package com.sytavik.accountkit.account;

import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方登录协议
 */
public class ParamsRequest extends ApiRequest {

    protected Map<String, Object> params;

    protected ParamsRequest(AccountManager client, int actionCode, Map<String, Object> params) {
        super(client);
        this.actionCode = actionCode;
        this.params = params;
    }

    public static ParamsRequest createFromParams(AccountManager client, Map<String, Object> params) {
        return new ParamsRequest(client, 6, params);
    }

    public static ParamsRequest createFromParamsAlt(AccountManager client, Map<String, Object> params) {
        return new ParamsRequest(client, 7, params);
    }

    @Override
    protected JSONObject buildBody() {
        // Does not call super.buildBody, so nothing the base class would add is sent; only the map
        // entries are.
        return new JSONObject(params);
    }
}
