/*
 * Upgrades the database from version 1 to 2. It creates the user-info table with userid as primary
 * key. It also adds a NOT NULL sharecount column to PostEntity, which ALTER TABLE allows only
 * because the default of 0 fills the rows already present.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class CommonDBMigration_1_2 extends Migration {
    public CommonDBMigration_1_2() {
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `BriefUserInfoEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `viplevel` INTEGER NOT NULL, `nickname` TEXT, `avatarurl` TEXT, `thumbavatarurl` TEXT, PRIMARY KEY(`userid`))");
        database.execSQL("ALTER TABLE PostEntity  ADD COLUMN sharecount INTEGER NOT NULL DEFAULT '0'");
    }
}
