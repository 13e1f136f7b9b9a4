/*
 * A Room migration from schema version 5 to 6. It creates the UploadFileSegment table with its
 * two-column primary key and adds permissioninfo to the permission table.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class UserDBMigration_5_6 extends Migration {
    public UserDBMigration_5_6() {
        super(5, 6);
    }

    /**
     * 增加表.
     * 增加列.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `UploadFileSegment` (`operationId` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `uploadSize` INTEGER NOT NULL, `uploadId` TEXT, `uploadSign` TEXT, `uploadIndex` INTEGER NOT NULL, PRIMARY KEY(`operationId`, `filePath`))");
        // The column is nullable TEXT with no default, so existing rows read it as NULL.
        database.execSQL("ALTER TABLE `IMOtherSideUserPermissionEntity`  ADD COLUMN `permissioninfo` TEXT ");
    }
}
