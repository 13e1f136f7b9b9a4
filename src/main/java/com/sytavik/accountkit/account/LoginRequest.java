/*
 * Login by mobile number with either an SMS code or a password; the factories set action 4 for
 * SMS, 3 for password, or any given code.
 */
package com.sytavik.accountkit.account;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends ApiRequest {
    public String countryCode;
    public String mobile;
    public String mobileCode = "";
    public String password;

    /**
     * Protected, so instances come from the factories, which set actionCode.
     */
    protected LoginRequest(AccountManager client) {
        super(client);
    }

    public static LoginRequest createSmsLogin(AccountManager client) {
        LoginRequest request = new LoginRequest(client);
        request.actionCode = 4;
        return request;
    }

    public static LoginRequest createPasswordLogin(AccountManager client) {
        LoginRequest request = new LoginRequest(client);
        request.actionCode = 3;
        return request;
    }

    public static LoginRequest createLogin(AccountManager client, int actionCode) {
        LoginRequest request = new LoginRequest(client);
        request.actionCode = actionCode;
        return request;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        // All four keys are written every time; mobileCode defaults to empty so it is always
        // present, while a null field drops its key.
        JSONObject object = super.buildBody();
        object.put("usercountrycode", countryCode);
        object.put("mobile", mobile);
        object.put("mobilecode", mobileCode);
        object.put("password", password);
        return object;
    }
}
