/*
 * Navigates ARouter's "/chat/group/create" path and checks that MembersPickerActivity is the
 * screen that starts. It also checks that no second screen follows shortly after.
 */
package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.ui.members.MembersPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group creation route starts with picking members: the interceptor opens the picker instead. */
@RunWith(RobolectricTestRunner.class)
public class QunCreatingInterceptorTest {

    @Test
    public void groupCreationRouteOpensTheMemberPickerInstead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // as the conversation list's "group chat" menu item does
        ARouter.getInstance().build("/chat/group/create").navigation();

        Intent started = null;
        // Navigation goes through ARouter's interceptor chain, which does not run on the main
        // thread, so this polls up to 40 times with 50 ms sleeps (about 2 s). Each round idles the
        // main looper so that a posted start can run.
        for (int wait = 0; started == null && wait < 40; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no screen opened", started);
        assertEquals(MembersPickerActivity.class.getName(), started.getComponent().getClassName());
        // A further 200 ms with the looper idled again gives a late second start time to appear,
        // so the null check means the picker really replaced the creation screen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
