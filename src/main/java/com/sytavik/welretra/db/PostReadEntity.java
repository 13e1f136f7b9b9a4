/*
 * One viewed-post row, keyed by postid and carrying the timestamp it inherits.
 */
package com.sytavik.welretra.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PostReadEntity extends Timestamp {
    @ColumnInfo(index = true)
    @PrimaryKey
    public long postid;
}
