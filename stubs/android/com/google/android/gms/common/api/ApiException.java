// Stand-in for Play services' ApiException (sign-in SDK, not served).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
