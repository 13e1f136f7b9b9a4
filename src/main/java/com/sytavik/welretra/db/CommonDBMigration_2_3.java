/*
 * Upgrades version 2 to 3 by adding a nullable quotedTopics text column to PostEntity. Existing
 * rows read NULL there.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class CommonDBMigration_2_3 extends Migration {
    public CommonDBMigration_2_3() {
        super(2, 3);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE PostEntity  ADD COLUMN `quotedTopics` TEXT");
    }
}
