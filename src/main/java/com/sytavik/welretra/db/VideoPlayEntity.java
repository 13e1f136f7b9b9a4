/*
 * Room table row keyed by a non-null URL string, with integer flags and an inherited timestamp.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class VideoPlayEntity extends Timestamp {
    @NonNull
    @PrimaryKey
    public String stringurl;

    public int flags;
}
