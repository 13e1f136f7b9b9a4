/*
 * Fails fast with code Integer.MIN_VALUE and a not-logged-in message when the client has no user,
 * without sending anything; otherwise it runs the normal request.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;

/**
 * 需要登录才能做的操作（未登录时直接返回错误）
 */

public class LoginRequiredRequest extends SimpleRequest {
    protected LoginRequiredRequest(AccountManager client) {
        super(client);
    }

    @Override
    public Result<Nothing> call() {
        if (client.getUser() == null) {
            return newResultFromResource(Integer.MIN_VALUE, R.string.mena_accountkit_not_login, Nothing.VALUE);
        }
        return super.call();
    }
}
