package com.welretra.radella.ui.user;

/**
 * The result of a request to join a chat group: its code (failed, joined or pending) and, for a
 * failure, the message to show.
 */
public class UserTypeConstants {

    public static final int JOIN_FAILED = 1;
    public static final int JOINED = 2;
    public static final int JOIN_PENDING = 3;

    int typeCode;
    String message;

}
