/*
 * Adds the integer qunType column to QunInfoEntity on the version 7 to 8 upgrade. Existing rows
 * receive 0, which satisfies NOT NULL.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class QunDBMigration_7_8 extends Migration {
    public QunDBMigration_7_8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL(
                "ALTER TABLE `QunInfoEntity`  ADD COLUMN `qunType` INTEGER NOT NULL DEFAULT '0'");
    }
}
