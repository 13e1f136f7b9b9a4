package com.sytavik.accountkit.account.flow;

/**
 * Marker interface with no members.
 */
public interface LoginStep {

}
