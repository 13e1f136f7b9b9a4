/*
 * Mutable boolean holder, false until a caller sets enabled.
 */
package com.sytavik.accountkit.account;

/**
 * 标记
 */

public class FlagHolder {
    public boolean enabled = false;
}
