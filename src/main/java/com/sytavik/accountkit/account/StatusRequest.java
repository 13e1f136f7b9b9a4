/*
 * A LoginRequest variant that sends action code 4.
 */
package com.sytavik.accountkit.account;

public class StatusRequest extends LoginRequest {
    public StatusRequest(AccountManager client) {
        super(client);
        actionCode = 4;
    }
}
