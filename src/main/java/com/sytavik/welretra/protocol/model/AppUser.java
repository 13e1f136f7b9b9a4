/*
 * Carries a single authcode string and has no behaviour of its own.
 */
package com.sytavik.welretra.protocol.model;

public class AppUser {
    public String authcode;
}
