/*
 * Empty interface that declares no members.
 */
package com.sytavik.accountkit.account.flow;

public interface AccountStep {
}
