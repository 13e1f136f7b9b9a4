/*
 * Generic wrapper around a user list; the no-argument constructor leaves userlist null.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class BriefUserWrapper<T> {
    public List<T> userlist;

    public BriefUserWrapper() {
    }

    public BriefUserWrapper(List<T> userlist) {
        this.userlist = userlist;
    }
}
