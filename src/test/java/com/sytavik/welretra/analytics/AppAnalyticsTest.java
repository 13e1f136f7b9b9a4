/*
 * Runs analytics against the real WelretraApplication. Of the two events recorded, only the one
 * that carries its data lands in the common database's analytics table, and starting the process
 * lifecycle triggers an upload that deletes the sent rows. Database reads go through a
 * single-thread executor, and KitTestSupport.waitFor polls until the asynchronous writes and the
 * upload show up.
 */
package com.sytavik.welretra.analytics;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.db.AnalyticsDao;
import com.sytavik.welretra.db.AnalyticsEntity;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.welretra.radella.WelretraApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * There is no Config override here, so the manifest's application class is used, which the cast to
 * WelretraApplication depends on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {

    @Test
    public void eventsAreKeptInTheDatabaseUntilTheForegroundUploadSendsThem() throws Exception {
        WelretraApplication app = (WelretraApplication) RuntimeEnvironment.getApplication();
        AnalyticsDao dao = app.database().getCommonDb().analyticsDao();
        // the app reads its databases off the main thread
        ExecutorService io = Executors.newSingleThreadExecutor();

        AnalyticsApiKt.topicOpen(app, 7L);
        AnalyticsApiKt.pushOpen(app, null);
        KitTestSupport.waitFor(() -> !rows(io, dao).isEmpty());
        List<AnalyticsEntity> recorded = rows(io, dao);
        // a push without its type records nothing
        assertEquals(1, recorded.size());
        // Opening topic 7 is stored as type 150, with the id as a one-element JSON string array,
        // and is tagged with the current session's user id.
        assertEquals(150L, recorded.get(0).getType());
        assertEquals("[\"7\"]", recorded.get(0).getExtinfo());
        assertEquals(app.userSessionManager().getUserId(), recorded.get(0).getUserid());

        // in the foreground the first upload runs after ten seconds; sent rows are deleted
        app.analytics().onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        KitTestSupport.waitFor(() -> rows(io, dao).isEmpty());
        // ON_STOP is sent to pair with the ON_START above.
        app.analytics().onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_STOP);
    }

    private static List<AnalyticsEntity> rows(ExecutorService io, AnalyticsDao dao) {
        try {
            // Blocks on the executor's future and reads at most 50 rows. Any failure becomes an
            // AssertionError, so the helper can be called inside waitFor lambdas without checked
            // exceptions.
            return io.submit(() -> dao.getEntityList(50)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
