// Stand-in for Play services' ConnectionResult (sign-in SDK, not served): the status codes used.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
