/*
 * Upgrades version 3 to 4 by adding four music columns to PostEntity. The two integer columns are
 * NOT NULL, so they need the default of 0 for rows already present. The two text columns stay
 * nullable.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class CommonDBMigration_3_4 extends Migration {
    public CommonDBMigration_3_4() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `PostEntity`  ADD COLUMN `musicid` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `PostEntity`  ADD COLUMN `musictitle` TEXT");
        database.execSQL("ALTER TABLE `PostEntity`  ADD COLUMN `musicuserid` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `PostEntity`  ADD COLUMN `musicusername` TEXT");
    }
}
