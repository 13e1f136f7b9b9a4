/*
 * Covers the screen on which a channel's host picks another identity of the same account to take
 * over the channel. AccountManager is given the account's identities parsed with Gson, a plain
 * caller activity launches ChooseUserActivity through startChooseUser, and the screen is built
 * from the intent the caller started. The list omits the signed-in identity. Choosing another
 * identity and completing moves the channel's host in the store, and an AddAccountEvent posted
 * while the screen is open adds that identity to the list.
 */
package com.welretra.radella.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welretra.radella.R;
import com.welretra.radella.model.AccountManager;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.WelretraAccountsBean;
import com.welretra.radella.model.event.AddAccountEvent;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Store;

/** A channel's host hands the channel to another identity of the same account. */
@RunWith(RobolectricTestRunner.class)
public class ChooseUserActivityTest {
    /**
     * The stub server's store is shared across tests, so every access below locks it.
     */
    private static final Store store = PeopleTestSupport.SERVER.store;

    @Test
    public void theChosenIdentityBecomesTheChannelsHost() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User other = PeopleTestSupport.newUser("my other identity");
        Store.V2Channel channel = new Store.V2Channel();
        synchronized (store) {
            // Both users get the same phone number, built from the signed-in user's id so that it
            // differs from other tests' users.
            me.countryCode = other.countryCode = "20";
            me.mobile = other.mobile = "1000" + me.id;
            channel.id = String.valueOf(store.id());
            channel.host = String.valueOf(me.id);
            store.v2Channels.put(channel.id, channel);
        }
        // The identity list holds the signed-in user first and then the other identity. Because
        // the screen leaves out the signed-in identity, a single row is expected.
        AccountManager.getInstance().setAccounts(new Gson().fromJson("{\"_embedded\":{\"identities\":[{\"id\":\"" + me.id
                + "\",\"username\":\"me\"},{\"id\":\"" + other.id + "\",\"username\":\"my other identity\"}]}}", WelretraAccountsBean.class));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseUserActivity.startChooseUser(caller, channel.id, 1);
        ChooseUserActivity screen = Robolectric.buildActivity(ChooseUserActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = PeopleTestSupport.list(screen);
        // The list loads asynchronously, so the single row must appear before it is read.
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 1);
        CheckBox row = list.getChildAt(0).findViewById(R.id.check);
        assertEquals("my other identity", row.getText().toString());
        row.performClick();
        // Completing with the checked identity sends the host change and should then close the
        // screen.
        shadowOf(screen).clickMenuItem(R.id.menu_complete);

        PeopleTestSupport.waitFor(screen::isFinishing);
        synchronized (store) {
            // The channel's host must now be the chosen identity's id in string form.
            assertEquals(String.valueOf(other.id), channel.host);
        }
    }

    @Test
    public void anIdentityAddedMeanwhileJoinsTheListOnce() {
        Store.User me = PeopleTestSupport.signIn();
        // The second identity's id is the signed-in id plus 1000, and the event's identity uses
        // plus 1001, so all three differ.
        AccountManager.getInstance().setAccounts(new Gson().fromJson("{\"_embedded\":{\"identities\":[{\"id\":\"" + me.id
                + "\",\"username\":\"me\"},{\"id\":\"" + (me.id + 1000) + "\",\"username\":\"second\"}]}}", WelretraAccountsBean.class));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseUserActivity.startChooseUser(caller, "7", 1);
        ChooseUserActivity screen = Robolectric.buildActivity(ChooseUserActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = PeopleTestSupport.list(screen);
        // Waiting for the one loaded row makes sure the event below arrives after the initial list
        // is shown.
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 1);

        // an identity made on the add-account screen meanwhile
        EventBus.getDefault().post(new AddAccountEvent(new Gson().fromJson("{\"id\":\"" + (me.id + 1001) + "\",\"username\":\"third\"}", UserInfoBean.class)));
        List<String> shown = new ArrayList<>();
        // rows is called again on each pass, so the loop reads the list as it stands after the
        // event.
        for (int i = 0; i < PeopleTestSupport.rows(list); i++) {
            shown.add(((CheckBox) list.getChildAt(i).findViewById(R.id.check)).getText().toString());
        }
        assertEquals(Arrays.asList("second", "third"), shown);
    }
}
