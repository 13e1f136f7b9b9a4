/*
 * One row per userid holding a permission code, optional text and inherited timestamp.
 */
package com.sytavik.welretra.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class IMOtherSideUserPermissionEntity extends Timestamp {
    @PrimaryKey
    public long userid;
    public int permissioncode;
    public String permissioninfo;
}
