/*
 * Wraps whatever resultcode and message the server returns in a Result with no payload, so callers
 * must check the code themselves.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;

import org.json.JSONObject;

/**
 * 简单请求
 */

public class SimpleRequest extends AuthenticatedRequest<Nothing> {
    protected SimpleRequest(AccountManager client) {
        super(client);
    }

    @Override
    protected Result handleResponse(int code, String message, JSONObject response) {
        return newResult(code, message, Nothing.VALUE);
    }
}
