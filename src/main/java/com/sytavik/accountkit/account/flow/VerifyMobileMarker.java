/*
 * Empty interface with no members; VerifyMobilePage implements it as a type tag.
 */
package com.sytavik.accountkit.account.flow;

public interface VerifyMobileMarker {
}
