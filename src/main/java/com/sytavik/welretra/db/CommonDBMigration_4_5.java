/*
 * Room migration from schema version 4 to 5 that keeps existing rows while adding a reward coin
 * count column to the post table and creating the analytics table.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 不破坏原来数据的前提下增加相关字段
 * 要更新版本号时候需要实现这个此时
 */
public class CommonDBMigration_4_5 extends Migration {
    public CommonDBMigration_4_5() {
        super(4, 5);
    }


    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // SQLite only allows adding a NOT NULL column when it has a non-null default, so existing
        // posts get 0 here.
        database.execSQL("ALTER TABLE `PostEntity`  ADD COLUMN `rewardcoincount` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL(  "CREATE TABLE IF NOT EXISTS `AnalyticsEntity` (`timestamp` INTEGER NOT NULL,"
                + " `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " `userid` INTEGER NOT NULL,"
                + " `type` INTEGER NOT NULL,"
                + " `extinfo` TEXT)");
    }
}
