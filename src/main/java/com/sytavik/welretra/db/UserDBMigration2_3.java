/*
 * A Room migration from schema version 2 to 3 that creates the SharedPostEntity table keyed by
 * postId.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class UserDBMigration2_3 extends Migration {
    public UserDBMigration2_3() {
        super(2, 3);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `SharedPostEntity` (`timestamp` INTEGER NOT NULL, `postId` INTEGER NOT NULL, `sharedFlag` INTEGER NOT NULL, PRIMARY KEY(`postId`))");
        // Unlike the table statement, this has no IF NOT EXISTS, so it throws if the index already
        // exists.
        database.execSQL("CREATE  INDEX `index_SharedPostEntity_postId` ON `SharedPostEntity` (`postId`)");
    }
}
