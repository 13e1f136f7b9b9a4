/*
 * Room migration from version 5 to 6 that adds a non-null live status column to the brief user
 * info table and fills every existing row with 0.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 不破坏原来数据的前提下增加相关字段
 * 要更新版本号时候需要实现这个此时
 */
public class CommonDBMigration_5_6 extends Migration {
    public CommonDBMigration_5_6() {
        super(5, 6);
    }


    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `BriefUserInfoEntity`  ADD COLUMN `livestatus` INTEGER NOT NULL DEFAULT '0'");
    }
}
