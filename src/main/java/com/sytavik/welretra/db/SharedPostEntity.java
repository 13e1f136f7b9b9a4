/*
 * Row keyed by postId, with an int sharedFlag and a timestamp column inherited from Timestamp.
 */
package com.sytavik.welretra.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class SharedPostEntity extends Timestamp {
    @PrimaryKey
    @ColumnInfo(index = true)
    public long postId;
    public int sharedFlag;
}
