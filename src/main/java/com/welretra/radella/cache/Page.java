/*
 * Holds one page of items and whether more can be loaded after it.
 */
package com.welretra.radella.cache;

import java.util.List;

public class Page<T> {
    public List<T> items;
    public boolean hasMore;

    public Page(List<T> contents, boolean hasMore){
        this.items = contents;
        this.hasMore = hasMore;
    }

    public Page(){

    }
}
