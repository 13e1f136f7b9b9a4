/*
 * Moves the database from schema version 1 to 2 by creating three tables: group rows keyed by
 * qunid, member rows keyed by userid, and a table linking the two. Room runs migrate on the
 * upgrade step from version 1 to version 2.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class QunDBMigration_1_2 extends Migration {
    public QunDBMigration_1_2() {
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // IF NOT EXISTS lets this statement pass when the table is already present. The qunType
        // column is absent here and is added later by the 7 to 8 step.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `QunInfoEntity` (`qunid` INTEGER NOT NULL, `ownerUserid` INTEGER NOT NULL, " +
                        "`groupname` TEXT, `groupheadurl` TEXT, `groupthumbheadurl` TEXT, " +
                        "`announce` TEXT, `location` TEXT, " +
                        "`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, " +
                        "`scale` INTEGER NOT NULL, `authority` INTEGER NOT NULL, " +
                        "`notDisturb` INTEGER NOT NULL, PRIMARY KEY(`qunid`))");

        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `QunMemberInfoEntity` (`userid` INTEGER NOT NULL, " +
                        "`avatarurl` TEXT, `thumbavatarurl` TEXT, `nickname` TEXT, " +
                        "PRIMARY KEY(`userid`))");

        // The composite key allows one row per group-user pair, so a user can be linked to many
        // groups. The two indexes below cover lookups by either column alone.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `QunMemberRelationEntity` (`qunid` INTEGER NOT NULL, " +
                        "`userid` INTEGER NOT NULL, PRIMARY KEY(`qunid`, `userid`))");

        database.execSQL(
                "CREATE  INDEX `index_QunMemberRelationEntity_qunid` ON `QunMemberRelationEntity` (`qunid`)");

        database.execSQL(
                "CREATE  INDEX `index_QunMemberRelationEntity_userid` ON `QunMemberRelationEntity` (`userid`)");

    }
}
