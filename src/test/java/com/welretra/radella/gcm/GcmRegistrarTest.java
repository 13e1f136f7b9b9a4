/*
 * Starting the contacts screen should cancel only the friend notification filed under the
 * signed-in user's id. Two notifications are posted under ids that GcmRegistrar.getNotificationId
 * derives from the same activity class but different identity strings. After the screen is set up,
 * only the signed-in user's notification is gone.
 */
package com.welretra.radella.gcm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.welretra.radella.ui.contacts.ContactsActivity;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrarTest {

    @Test
    public void openingTheContactsClearsTheSignedInIdentitysFriendNoticeOnly() {
        Store.User me = PeopleTestSupport.signIn();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = new NotificationCompat.Builder(app, "push")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentText("new friend").build();
        // Both ids share the activity class, so only the identity string tells them apart. The
        // screen must compute its id the same way for the first assertion to pass.
        int mine = GcmRegistrar.getNotificationId(ContactsActivity.class, String.valueOf(me.id));
        int other = GcmRegistrar.getNotificationId(ContactsActivity.class, "another identity");
        manager.notify(mine, notice);
        manager.notify(other, notice);

        // setup() takes the activity through create, start and resume, so the cancelling may
        // happen in any of those callbacks.
        Robolectric.buildActivity(ContactsActivity.class).setup();

        assertNull(shadowOf(manager).getNotification(mine));
        assertNotNull(shadowOf(manager).getNotification(other));
    }
}
