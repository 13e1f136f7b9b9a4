/*
 * Numeric codes for a not-logged-in state and a server error.
 */
package app.network;

public class ErrorCodes {
    public static final int NOT_LOGGED_IN_CODE = 4001;
    public static final int SERVER_ERROR_CODE = 6020;
}
