/*
 * Room migration from version 6 to 7 that adds a nullable ornament URL column to the brief user
 * info table; existing rows read NULL, so no default is needed.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 不破坏原来数据的前提下增加相关字段
 * 要更新版本号时候需要实现这个此时
 */
public class CommonDBMigration_6_7 extends Migration {
    public CommonDBMigration_6_7() {
        super(6, 7);
    }


    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `BriefUserInfoEntity`  ADD COLUMN `ornamenturl` TEXT");
    }
}
