/*
 * Room table with the base user columns plus an int relationtype.
 */
package com.sytavik.welretra.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity
public class WelretraUserMyContactsEntity extends WelretraUserBaseEntity {
    @ColumnInfo
    public int relationtype;
}
