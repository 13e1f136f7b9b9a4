/*
 * Builds the shared "post-db" Room database with the migration chain from version 1 to 7. It then
 * checks that a hand-made version 1 file migrates with its data intact and that limitLastDays
 * prunes only stale user rows. The open helper allows main-thread queries, so the tests can call
 * DAOs directly.
 */
package com.sytavik.welretra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class CommonDbTest {

    /**
     * Both tests open through here, so the migration list is the same; a version missing from the
     * chain would make Room refuse to open an old file.
     */
    private static CommonDb open(Context context) {
        // The migrations AppDataBase opens the shared "post-db" database with.
        return Room.databaseBuilder(context, CommonDb.class, "post-db")
                .addMigrations(new CommonDBMigration_1_2(), new CommonDBMigration_2_3(), new CommonDBMigration_3_4(),
                        new CommonDBMigration_4_5(), new CommonDBMigration_5_6(), new CommonDBMigration_6_7())
                .allowMainThreadQueries()
                .build();
    }

    @Test
    public void versionOneDatabaseMigratesToTheCurrentSchemaKeepingItsPosts() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("post-db");
        // The databases directory may not exist yet in a fresh Robolectric app, and
        // openOrCreateDatabase does not create parent directories.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 schema is written by hand: only PostEntity, its index and VideoPlayEntity.
        // The row inserted below is post 42 by user 7.
        v1.execSQL("CREATE TABLE `PostEntity` (`timestamp` INTEGER NOT NULL, `postid` INTEGER NOT NULL, `posteruserid` INTEGER NOT NULL, `posterheadicon` TEXT, `posternickname` TEXT, `createat` INTEGER NOT NULL, `content` TEXT, `likecount` INTEGER NOT NULL, `commentcount` INTEGER NOT NULL, `location` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `sourceimgurllist` TEXT, `thumbimgurllist` TEXT, `quotedUsers` TEXT, `type` INTEGER NOT NULL, `ishidelocation` INTEGER NOT NULL, PRIMARY KEY(`postid`))");
        v1.execSQL("CREATE INDEX `index_PostEntity_postid` ON `PostEntity` (`postid`)");
        v1.execSQL("CREATE TABLE `VideoPlayEntity` (`timestamp` INTEGER NOT NULL, `stringurl` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`stringurl`))");
        v1.execSQL("INSERT INTO PostEntity VALUES (1, 42, 7, '', 'poster', 1, 'hello', 3, 0, '', 0, 0, '', '', '', 0, 0)");
        // Setting user_version to 1 makes Room run every migration from 1 to 7 on open.
        v1.setVersion(1);
        v1.close();

        CommonDb db = open(context);
        List<PostEntity> posts = db.postDao().queryBy(42L);
        assertEquals(1, posts.size());
        assertEquals("hello", posts.get(0).content);
        // rewardcoincount is not in the version 1 table, so a migration added it and the old row
        // reads 0.
        assertEquals(0L, posts.get(0).rewardcoincount);
        // the tables the later versions added are there
        assertNull(db.briefUserInfoDao().fetchByID(7L));
        db.analyticsDao().addEntity(AnalyticsEntity.build(7L, 2L, "[\"42\"]"));
        assertEquals(1, db.analyticsDao().getEntityList(50).size());
        db.close();
    }

    @Test
    public void limitLastDaysDropsOnlyRowsOlderThanTheRetention() {
        Context context = RuntimeEnvironment.getApplication();
        CommonDb db = open(context);
        BriefUserInfoEntity fresh = new BriefUserInfoEntity();
        fresh.userid = 1L;
        fresh.nickname = "fresh";
        BriefUserInfoEntity old = new BriefUserInfoEntity();
        old.userid = 2L;
        // Eight days back lies beyond the retention; "fresh" keeps the entity's default timestamp,
        // which the test expects to count as recent.
        old.timestamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8);
        db.briefUserInfoDao().insert(fresh);
        db.briefUserInfoDao().insert(old);

        db.limitLastDays();

        assertNotNull(db.briefUserInfoDao().fetchByID(1L));
        assertNull(db.briefUserInfoDao().fetchByID(2L));
        db.close();
    }
}
