/*
 * Empty marker interface, implemented by AccountBaseFragment.
 */
package com.sytavik.accountkit.account.flow;

public interface AccountPage {
}
