/*
 * Holds two public, mutable strings, first and second.
 */
package com.welretra.radella.ui.post;

public class TextPair {

    public String first;

    public String second;

}
