/*
 * A search word string plus pageindex and pagesize ints.
 */
package com.sytavik.welretra.protocol.model;

public class SearchParamExt {
    public String word;
    public int pageindex;
    public int pagesize;
}
