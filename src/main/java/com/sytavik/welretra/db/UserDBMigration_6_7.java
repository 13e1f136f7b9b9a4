/*
 * A Room migration from schema version 6 to 7 that creates the ChatRoomEntity table, keyed by
 * roomid, with timestamp and chatroominfo columns.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class UserDBMigration_6_7 extends Migration {
    public UserDBMigration_6_7() {
        super(6, 7);
    }

    /**
     * 增加表.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `ChatRoomEntity` (`timestamp` INTEGER NOT NULL, `roomid` INTEGER NOT NULL, `chatroominfo` TEXT, PRIMARY KEY(`roomid`))");
    }
}
