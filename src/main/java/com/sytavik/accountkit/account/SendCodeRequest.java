/*
 * Asks the server to send a verification code to a mobile number with action 5; the send type is
 * fixed per instance by the constructor.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeRequest extends SimpleRequest {
    public String countryCode;
    public String mobile;

    private int sendType;

    public SendCodeRequest(AccountManager client, int type) {
        super(client);
        sendType = type;
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "5")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject object = super.buildBody();
        object.put("usercountrycode", countryCode);
        object.put("mobile", mobile);
        // The type goes out as a decimal string, for example 2 as "2", beside the country code and
        // number.
        object.put("sendtype", String.valueOf(sendType));
        return object;
    }
}
