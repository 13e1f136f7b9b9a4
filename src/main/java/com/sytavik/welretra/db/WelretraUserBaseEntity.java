/*
 * Columns shared by the user tables. This class is not an entity, so each subclass gets its own
 * table.
 */
package com.sytavik.welretra.db;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

public class WelretraUserBaseEntity {
    @PrimaryKey
    public long userid;
    @ColumnInfo
    public String headicon;
    @ColumnInfo
    public String nickname;
    @ColumnInfo
    public String synopsis;
    @ColumnInfo
    public int viplevel;
}
