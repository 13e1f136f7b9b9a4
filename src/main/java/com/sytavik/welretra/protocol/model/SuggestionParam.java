/*
 * Wraps a single word string, null until assigned, with no methods.
 */
package com.sytavik.welretra.protocol.model;

public class SuggestionParam {
    public String word;
}
