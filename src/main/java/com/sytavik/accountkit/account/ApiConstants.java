/*
 * Tags for AccountManager.getBaseUrl; only ACCOUNT_TAG picks the alternate URL.
 */
package com.sytavik.accountkit.account;

public interface ApiConstants {
    String ACCOUNT_TAG = "Account";
    String COMMON_TAG = "Common";
}
