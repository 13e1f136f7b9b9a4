/*
 * A Room migration from schema version 8 to 9 that creates IMDesignatedEntity keyed by chatId, so
 * each chat holds at most one row.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class UserDBMigration_8_9 extends Migration {
    public UserDBMigration_8_9() {
        super(8, 9);
    }

    /**
     * 增加表.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `IMDesignatedEntity` (`timestamp` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `message` TEXT, PRIMARY KEY(`chatId`))");
    }
}
