/*
 * Holds two Android manifest permission names as string constants inside a nested holder class.
 */
package com.welretra.radella;

public final class Permissions {
  public static final class AccountPermissions {
    public static final String BLUETOOTH_PERMISSION = "android.permission.BLUETOOTH";

    public static final String GET_ACCOUNTS_PERMISSION = "android.permission.GET_ACCOUNTS";
  }
}
