/*
 * Runs BadgeHelper on a plain Application and reads the count it writes into each Notification's
 * number field. Two counted notifications give 1 then 2, one passed with false keeps 2, and after
 * clearBadgeCount the next counted one starts again at 1. The count persists across calls, so
 * these steps depend on their order.
 */
package com.welretra.radella.im.badge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each chat notification counts one more on the badge; opening the app clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgeHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notificationsCountUpUntilCleared() {
        Notification first = new Notification();
        Notification second = new Notification();

        BadgeHelper.updateNotificationBadge(context, first, true);
        BadgeHelper.updateNotificationBadge(context, second, true);
        assertEquals(1, first.number);
        assertEquals(2, second.number);

        Notification repeat = new Notification();
        // With false, the count is not raised but is still written into the notification.
        BadgeHelper.updateNotificationBadge(context, repeat, false);
        assertEquals(2, repeat.number);

        BadgeHelper.clearBadgeCount(context);
        Notification after = new Notification();
        BadgeHelper.updateNotificationBadge(context, after, true);
        assertEquals(1, after.number);
    }
}
