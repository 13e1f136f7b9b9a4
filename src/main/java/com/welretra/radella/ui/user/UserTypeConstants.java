package com.welretra.radella.ui.user;

/**
 * Three integer type codes, plus a package-private code and name that default to 0 and null.
 */
public class UserTypeConstants {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    int typeCode;
    String typeName;

}
