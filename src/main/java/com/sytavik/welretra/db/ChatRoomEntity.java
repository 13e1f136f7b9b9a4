/*
 * Room entity for one chat room, keyed by roomid, with info stored as text.
 */
package com.sytavik.welretra.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ChatRoomEntity extends Timestamp{
    @PrimaryKey
    public long roomid;
    public String chatroominfo;
}
