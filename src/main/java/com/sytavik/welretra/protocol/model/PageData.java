/*
 * Holds one page of results with an end flag, where 1 marks the last page.
 */
package com.sytavik.welretra.protocol.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageData<T> {
    public int isend;
    public List<T> list;

    public PageData() {
    }

    /**
     * The list is Collections.emptyList, which throws on add, so callers must not modify it.
     */
    public static <R> PageData<R> empty() {
        PageData<R> result = new PageData<R>();
        result.list = Collections.emptyList();
        result.isend = 1;
        return result;
    }

    public PageData(List<T> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list = list;
        isend = 1;
    }
}
