/*
 * Same nested shape as LabelsBean: get_embedded().getSearchItems() reaches the entries, and any
 * step may be null when it is absent.
 */
package com.welretra.radella.model.bean;

import java.util.List;

/** Search suggestions or the search history: one search string each. */
public class SearchItemsBean {
    private Embedded _embedded;

    public Embedded get_embedded() {
        return _embedded;
    }

    public static class Embedded {
        private List<SearchItems> searchItems;

        public List<SearchItems> getSearchItems() {
            return searchItems;
        }
    }

    /**
     * Read-only: each entry is filled from outside, with no setters or constructor arguments.
     */
    public static class SearchItems {
        private String id;
        private String searchStr;

        public String getId() {
            return id;
        }

        public String getSearchStr() {
            return searchStr;
        }
    }
}
