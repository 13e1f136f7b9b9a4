package com.sytavik.accountkit.internal.thirdparty;

/**
 * Makes the third-party sign-ins that the login pages attach.
 */
public interface LoginFactory {
    ThirdPartyLogin facebook();

    ThirdPartyLogin google();
}
