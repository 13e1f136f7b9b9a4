/*
 * Wraps one page of notices and the server's last-page flag; isEmpty treats a missing list as
 * empty.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticeResult {

    public List<NoticeItem> list;

    @SerializedName("isend")
    public boolean noMorePage;

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }
}
