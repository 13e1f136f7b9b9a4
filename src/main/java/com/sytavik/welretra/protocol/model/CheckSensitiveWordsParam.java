/*
 * Carries one content string, the only field of this request.
 */
package com.sytavik.welretra.protocol.model;

public class CheckSensitiveWordsParam {
    public String content;
}
