/*
 * An empty marker that MinePage tests children against; matching children trigger no account
 * reload.
 */
package com.sytavik.accountkit.account.flow;

public interface VerifyStep {
}
