/*
 * Holds a session token and its AES credentials, and tracks idleness with the monotonic boot
 * clock.
 */
package com.sytavik.accountkit.account;

import android.os.SystemClock;

import com.sytavik.accountkit.crypto.AesCipher;

import java.util.concurrent.TimeUnit;

public class SessionToken {

    /**
     * 1200 seconds, so a session counts as expired after more than 20 idle minutes.
     */
    private static final long expiryMillis = TimeUnit.SECONDS.toMillis(1200);

    public AesCipher credentials;
    public String token;
    public String tokenValue;
    private long lastActiveTime;

    public SessionToken(AesCipher credentials, String token) {
        this.lastActiveTime = SystemClock.elapsedRealtime();
        this.credentials = credentials;
        this.token = token;
        this.tokenValue = token;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public boolean isExpired() {
        long now = SystemClock.elapsedRealtime();
        return now - lastActiveTime > expiryMillis;
    }

    /**
     * Restarts the idle window; isExpired measures from the latest refresh or from construction.
     */
    public void refresh() {
        lastActiveTime = SystemClock.elapsedRealtime();
    }
}
