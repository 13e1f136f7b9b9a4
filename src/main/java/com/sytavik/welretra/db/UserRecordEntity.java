/*
 * A Room entity holding one nullable string value stored under a unique, non-null string key.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class UserRecordEntity {
    @PrimaryKey
    @NonNull
    public String recordKey;

    public String recordValue;
}
