/*
 * Receives a page's outcome: success, or an error code with a message.
 */
package com.sytavik.accountkit.account.flow;

import com.sytavik.accountkit.ui2.ViewController;

public interface ResultListener {

    void onSuccess(ViewController pp);

    void onError(ViewController pp, int error, String message);
}
