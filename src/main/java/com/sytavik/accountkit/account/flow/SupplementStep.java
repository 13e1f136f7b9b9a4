/*
 * Empty marker interface; SupplementBasePage implements it and it declares no methods.
 */
package com.sytavik.accountkit.account.flow;

public interface SupplementStep {

}
