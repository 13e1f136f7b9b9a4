/*
 * An empty interface; implementing it adds no methods to a class.
 */
package com.sytavik.accountkit.account.flow;

public interface PageMarker {
}
