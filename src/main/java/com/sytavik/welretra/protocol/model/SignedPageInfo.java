/*
 * Holds givecoin, a boxed Boolean hassign that may be null, and a SignedCardInfo array.
 */
package com.sytavik.welretra.protocol.model;

public class SignedPageInfo {
    public long givecoin;
    public Boolean hassign;
    public SignedCardInfo[] list;
}
