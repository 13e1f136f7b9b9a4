package com.welretra.radella.model.bean;

/** Whether the search tags changed since the user last looked. */
public class SearchTagUpdatesBean {
    private boolean searchTagUpdates;

    public boolean isSearchTagUpdates() {
        return searchTagUpdates;
    }
}
