package com.sytavik.accountkit.account.flow;

/**
 * Marker interface for the pages of the bind-email flow.
 */
public interface BindStep {

}
