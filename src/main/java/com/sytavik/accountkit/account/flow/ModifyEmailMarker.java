/*
 * Empty interface with no members; ModifyEmailBasePage implements it as a type tag.
 */
package com.sytavik.accountkit.account.flow;

public interface ModifyEmailMarker {
}
