/*
 * Checks what one keep-alive tick of MenaAccountKitService does, by starting the service directly
 * with the KeepAliveAlarm tick intent. Each test begins signed in with no alarm pending. The
 * shadow AlarmManager then shows whether the service booked a next tick. A tick in the foreground
 * talks to the server, leaves the session usable and schedules another tick. A tick with no active
 * network, or with the process marked as cached, stops the service and books nothing.
 */
package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sytavik.accountkit.account.KeepAliveAlarm;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.common.Nothing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The keep-alive tick: with the app in front it refreshes with the server and schedules the next
 * tick; without a network, or with the app behind another, the service stops without a request.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class MenaAccountKitServiceTest {

    /**
     * Shadow of the application's AlarmManager, read after a tick to see whether a next tick was
     * booked.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Each test starts from a fresh kit with a signed-in user, so the tick has a session to
        // refresh.
        KitTestSupport.initKit();
        KitTestSupport.signUp("AE", "500000051", "alive1");
        Context app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Clears any pending tick so that the later alarm checks see only what the tick under test
        // scheduled; the assertion below guards that starting point.
        KeepAliveAlarm.stopTicking(app);
        assertNull(alarms.getNextScheduledAlarm());
    }

    /**
     * Builds the service with the tick intent, then runs onCreate and onStartCommand with flags 0
     * and start id 1, so the tick logic runs before this returns the instance.
     */
    private MenaAccountKitService tick() {
        Intent tick = new Intent(KeepAliveAlarm.TICK_ACTION);
        return Robolectric.buildService(MenaAccountKitService.class, tick).create().startCommand(0, 1).get();
    }

    @Test
    public void tickInTheForegroundRefreshesKeepsTheSessionAndSchedulesTheNextTick() {
        assertEquals(0, KitTestSupport.signUp("AE", "500000052", "alive1").code);
        // The second sign-up could have left a tick pending, so it is cleared again before the
        // tick under test.
        KeepAliveAlarm.stopTicking(RuntimeEnvironment.getApplication());
        MenaAccountKitService service = tick();
        // The foreground refresh completes asynchronously, so the test polls until the service has
        // stopped itself before it reads the alarms.
        KitTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        // The next tick is booked on elapsed-realtime time without the wakeup flag.
        assertEquals(AlarmManager.ELAPSED_REALTIME, next.getType());

        // the user is still signed in: a request on their token goes through
        KitTestSupport.Outcome<Nothing> changed = KitTestSupport.outcome();
        AccountKitClient.setAccountName("alive1", "alive2", changed);
        assertEquals(0, changed.await().code);
    }

    @Test
    public void tickWithoutANetworkStopsWithoutScheduling() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check inside the tick fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MenaAccountKitService service = tick();
        // No polling is needed here: the stop happens within startCommand, because no request is
        // made.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void tickInTheBackgroundStopsWithoutScheduling() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        // Marks this process as cached, which the tick treats as the app not being in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(java.util.Collections.singletonList(process));
        MenaAccountKitService service = tick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
