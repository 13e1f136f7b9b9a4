/*
 * Holds the page size and one-based page index for a paged request, 20 items on page 1 by default;
 * reSet restores those defaults.
 */
package com.sytavik.welretra.protocol.model;

public class PageParam {
    public int pagesize;
    public int pageindex;

    public PageParam() {
        pagesize = 20;
        pageindex = 1;
    }
    public void reSet() {
        pagesize = 20;
        pageindex = 1;
    }

    public PageParam(int pageIndex) {
        pagesize = 20;
        this.pageindex = pageIndex;
    }
}
