/*
 * Signs in to the IM app and makes a mutual-follow friend on the test server. It waits for the
 * contact sync to pick the friend up, then follows the group creation route. The intent the route
 * starts is taken from the application's shadow and used to build the picker, whose first member
 * cell must show the friend. Picking that cell and confirming must start the group creation
 * activity.
 */
package com.welretra.radella.ui.members;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.listener.ImMessageListenerTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The group creation route opens the member picker, which lists the user's friends to pick and goes on to the group's creation. */
@RunWith(ImAppRunner.class)
public class MembersPickerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theGroupCreationRouteListsTheUsersFriends() throws InterruptedException {
        // Syncs counts finished contact syncs through the EventBus; it is registered before
        // sign-in so the first sync is not missed.
        ImMessageListenerTest.Syncs syncs = new ImMessageListenerTest.Syncs();
        EventBus.getDefault().register(syncs);
        long me = ImApp.signIn();
        ImApp.waitFor(() -> syncs.done.get() > 0);
        // The count after the sign-in sync; the wait below passes only once a later sync, started
        // by refreshContacts, has finished.
        int before = syncs.done.get();
        Store.User friend;
        synchronized (ImAppRunner.SERVER.store) {
            friend = ImAppRunner.SERVER.store.newUser(1);
            // The follow is set in both directions on the server.
            friend.following.add(me);
            ImAppRunner.SERVER.store.users.get(me).following.add(friend.id);
        }
        ContactsManager.getInstance().refreshContacts();
        ImApp.waitFor(() -> syncs.done.get() > before);
        EventBus.getDefault().unregister(syncs);

        // as the conversation list's "group chat" menu item does
        ARouter.getInstance().build("/chat/group/create").navigation();
        // One-element arrays let the lambdas store what they found, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        ImApp.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        MembersPickerActivity picker = Robolectric.buildActivity(MembersPickerActivity.class, started[0]).setup().get();

        RecyclerView list = picker.findViewById(R.id.recyclerview);
        UIMemberCell[] cell = new UIMemberCell[1];
        ImApp.waitFor(() -> (cell[0] = ImApp.find(list, UIMemberCell.class)) != null);
        TextView name = cell[0].findViewById(R.id.name);
        assertEquals(friend.nickname, name.getText().toString());
        AppTests.assertOnScreen(name);

        // picked, the action bar's confirm item goes on to the group's creation
        cell[0].performClick();
        android.view.View confirm = picker.findViewById(R.id.menu_complete);
        AppTests.assertOnScreen(confirm);
        org.junit.Assert.assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals(com.welretra.radella.ui.chat.QunCreatingActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
