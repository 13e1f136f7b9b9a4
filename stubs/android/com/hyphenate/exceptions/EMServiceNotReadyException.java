// Stand-in for the IM SDK's EMServiceNotReadyException (the real SDK is not served): a call made
// while the client is not signed in to the server.
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String message) {
        super(com.hyphenate.EMError.USER_NOT_LOGIN, message);
    }
}
