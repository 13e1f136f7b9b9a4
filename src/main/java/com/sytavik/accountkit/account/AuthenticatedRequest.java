/*
 * Runs a HandshakeRequest first when the manager has no session, then reads the session again and
 * hands over to the base call.
 */
package com.sytavik.accountkit.account;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Result;

/**
 * 需要会话的请求, 没有会话时先进行握手
 */
public class AuthenticatedRequest<T> extends BaseRequest<T> {

    protected SessionToken session;

    protected AuthenticatedRequest(AccountManager client) {
        super(client);
    }

    @Override
    public Result<T> call() {
        session = client.getSession();
        if (session == null) {
            Result<?> handshake = new HandshakeRequest(client).call();
            // A failed handshake and a handshake that stored no session both return the
            // not-initialized message with code Integer.MIN_VALUE.
            if (handshake.code != 0) {
                return newResultFromResource(Integer.MIN_VALUE, R.string.mena_accountkit_not_init, null);
            }
            session = client.getSession();
            if (session == null) {
                return newResultFromResource(Integer.MIN_VALUE, R.string.mena_accountkit_not_init, null);
            }
        }
        return super.call();
    }
}
