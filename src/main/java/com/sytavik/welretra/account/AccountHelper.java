/*
 * Reads the current token value and user uid from AccountKitClient, returning an empty string
 * instead of failing when no token or account exists.
 */
package com.sytavik.welretra.account;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.SessionToken;
import com.sytavik.accountkit.account.UserInfo;

public class AccountHelper {

    private AccountHelper() {

    }

    public static String getToken() {
        SessionToken token = AccountKitClient.getToken();
        if (token == null) return "";
        return token.getTokenValue();
    }

    public static String getUid() {
        UserInfo userInfo = AccountKitClient.getAccount();
        if (userInfo == null) return "";
        return userInfo.getUid();
    }

}
