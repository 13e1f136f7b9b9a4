/*
 * Exercises AppDataBase's two layers: one common database opened by init, and a per-user UserDb
 * opened by initUserDb. initUserDb reuses the open database for the same user; for a new user it
 * closes the old one before opening the next, reporting both steps through DataBaseStateListener.
 * The second test rewrites a user file on disk to an older schema and checks that reopening
 * migrates it while keeping existing rows. Every DAO call goes through a single-thread executor
 * rather than the test thread.
 */
package com.sytavik.welretra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import core.infra.app.DbContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class AppDataBaseTest {

    @Test
    public void opensTheCommonDatabaseAndOneDatabaseEachSignedInUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDataBase database = new AppDataBase(new DbContext());
        List<String> events = new ArrayList<>();
        // Records open and close events per user id, so the order of switching can be asserted at
        // the end.
        database.setUserDataBaseStateListener(new AppDataBase.DataBaseStateListener() {
            @Override
            public void onAfterOpen(long userId) {
                events.add("open " + userId);
            }

            @Override
            public void onBeforeClose(long userId) {
                events.add("close " + userId);
            }
        });

        database.init(context);
        // the app reads its databases off the main thread
        ExecutorService io = Executors.newSingleThreadExecutor();
        // A fresh common database holds no posts, so the query returns an empty list.
        assertTrue(io.submit(() -> database.getCommonDb().postDao().queryBy(1L)).get().isEmpty());

        database.initUserDb(context, 255L);
        UserDb first = database.getUserDb();
        assertNotNull(first);
        // For the same user, the same UserDb instance comes back and no open or close event is
        // added.
        database.initUserDb(context, 255L);
        assertSame(first, database.getUserDb());

        // For a different user, 255's database is closed before 256's is opened, which gives the
        // event order asserted below.
        database.initUserDb(context, 256L);
        assertNotSame(first, database.getUserDb());
        // the signed-in user's own tables
        UploadFileSegment segment = UploadFileSegment.defaultSegment("op", new File("/sdcard/a.jpg"));
        UploadFileDao uploads = database.getUserDb().uploadFileDao();
        io.submit(() -> uploads.insert(segment)).get();
        assertEquals(segment.uploadId, io.submit(() -> uploads.getUploadFileSegment("op", "/sdcard/a.jpg")).get().uploadId);
        assertEquals(List.of("open 255", "close 255", "open 256"), events);
        // User files are named by the id in hex: 256 is 0x100, hence "100-db".
        assertTrue(context.getDatabasePath("100-db").exists());
    }

    @Test
    public void aUsersVersionEightDatabaseGetsTheDesignatedMessagesTableAndKeepsItsRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDataBase database = new AppDataBase(new DbContext());
        database.init(context);
        ExecutorService io = Executors.newSingleThreadExecutor();
        // User 0x300 maps to the file "300-db", which is edited below.
        database.initUserDb(context, 0x300L);
        UserDb before = database.getUserDb();
        UploadFileSegment segment = UploadFileSegment.defaultSegment("op", new File("/sdcard/a.jpg"));
        io.submit(() -> before.uploadFileDao().insert(segment)).get();
        // Switching to another user and closing the old handle leaves no open connection on
        // "300-db" before the file is changed directly.
        database.initUserDb(context, 0x301L);
        before.close();
        // the file as version 8 left it
        SQLiteDatabase v8 = SQLiteDatabase.openDatabase(context.getDatabasePath("300-db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping the table and marking the file as version 8 recreates a schema from before that
        // table existed, so reopening must run the migration from version 8.
        v8.execSQL("DROP TABLE IMDesignatedEntity");
        v8.setVersion(8);
        v8.close();

        database.initUserDb(context, 0x300L);
        UserDb after = database.getUserDb();

        // The upload row written before the downgrade survives the migration, and the recreated
        // table accepts a row and returns it by chat id.
        assertEquals(segment.uploadId, io.submit(() -> after.uploadFileDao().getUploadFileSegment("op", "/sdcard/a.jpg")).get().uploadId);
        IMDesignatedEntity designated = new IMDesignatedEntity();
        designated.chatId = 9L;
        designated.message = "pinned";
        io.submit(() -> after.imDesignatedDao().insert(designated)).get();
        assertEquals("pinned", io.submit(() -> after.imDesignatedDao().fetch(9L)).get().message);
    }
}
