/*
 * A Room migration from schema version 3 to 4. It creates IMOtherSideUserPermissionEntity, keyed
 * by userid, and adds a viplevel column to four user tables.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class UserDBMigration3_4 extends Migration {
    public UserDBMigration3_4() {
        super(3, 4);
    }

    /**
     * 增加表.
     * 增加列.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `IMOtherSideUserPermissionEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `permissioncode` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        // SQLite will not add a NOT NULL column without a default, so DEFAULT '0' is required, and
        // existing rows get 0.
        database.execSQL("ALTER TABLE `WelretraUserMyContactsEntity`  ADD COLUMN `viplevel` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `WelretraUserUnFollowerEntity`  ADD COLUMN `viplevel` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `WelretraUserRandomEntity`  ADD COLUMN `viplevel` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `WelretraUserBlockEntity`  ADD COLUMN `viplevel` INTEGER NOT NULL DEFAULT '0'");
    }
}
