/*
 * Fetches the country list with action 19 on the account URL; a nonzero result returns the
 * server's code and message, while result 0 parses the data with CountryList.fromJson, including
 * the help and register URLs.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.http.HttpRequest;

import org.json.JSONObject;

/**
 * 获取国家列表
 */
public class CountryListRequest extends AuthenticatedRequest<CountryList> {

    public CountryListRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected void configure(HttpRequest request) {
        request.setUrl(client.getBaseUrl(ApiConstants.ACCOUNT_TAG))
                .setMethod("POST")
                .addHeader("actionid", "19")
                .setEncryption(session.credentials, true);
    }

    @Override
    protected Result<CountryList> handleResponse(int resultCode, String message, JSONObject data) {
        if (resultCode != 0) {
            return Result.error(resultCode, message);
        } else {
            // An absent countrylist array still yields an empty list, not an error.
            CountryList item = CountryList.fromJson(data);
            if (item == null) return networkError();
            return Result.success(message, item);
        }
    }
}
