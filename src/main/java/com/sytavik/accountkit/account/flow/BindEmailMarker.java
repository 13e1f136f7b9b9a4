/*
 * Empty interface with no members, usable only as a type tag.
 */
package com.sytavik.accountkit.account.flow;

public interface BindEmailMarker {

}
