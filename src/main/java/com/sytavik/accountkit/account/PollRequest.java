/*
 * A LoginRequest variant that sends action code 3.
 */
package com.sytavik.accountkit.account;

public class PollRequest extends LoginRequest {
    protected PollRequest(AccountManager client) {
        super(client);
        actionCode = 3;
    }
}
