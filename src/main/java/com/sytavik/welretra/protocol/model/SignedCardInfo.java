/*
 * Holds a day number, a givecoin amount and an int receivestatus.
 */
package com.sytavik.welretra.protocol.model;

public class SignedCardInfo {
    public int day;
    public long givecoin;
    public int receivestatus;
}
