/*
 * A Room migration from schema version 4 to 5 that creates the MusicInfoEntity table keyed by
 * musicid.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class UserDBMigration4_5 extends Migration {
    public UserDBMigration4_5() {
        super(4, 5);
    }

    /**
     * 增加表.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Column names, types and NOT NULL flags must match MusicInfoEntity, or Room's
        // post-migration schema check fails.
        database.execSQL("CREATE TABLE IF NOT EXISTS `MusicInfoEntity` (`musicid` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `musicurl` TEXT, `duration` TEXT, `musicnickname` TEXT, `musicuserid` INTEGER NOT NULL, `imageurl` TEXT, `status` INTEGER NOT NULL, `isfavorite` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`musicid`))");
    }
}
