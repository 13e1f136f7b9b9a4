/*
 * Request body holding only the live room id, set at construction.
 */
package com.sytavik.welretra.protocol.model;

public class LiveRoomPageParam {
    public long liveid;

    public LiveRoomPageParam(long liveid) {
        this.liveid = liveid;
    }
}
