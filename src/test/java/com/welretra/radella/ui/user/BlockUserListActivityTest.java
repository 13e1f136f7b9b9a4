/*
 * Verifies that the block-list screen pages the signed-in user's blocked users from the test
 * backend, newest first. The test signs in a guest, adds two new users to that user's blocked list
 * under the store lock, opens the activity and waits until the RecyclerView lays out two rows.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** The block list (settings) pages the signed-in user's blocked users from the backend. */
@RunWith(RobolectricTestRunner.class)
public class BlockUserListActivityTest {

    @Test
    public void showsTheBlockedUsersNewestFirst() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User first = PeopleTestSupport.newUser("blocked one");
        Store.User second = PeopleTestSupport.newUser("blocked two");
        // Server threads read this list, so it changes only under the lock; second is added last,
        // so it is the newest.
        synchronized (PeopleTestSupport.SERVER.store) {
            me.blocked.add(first.id);
            me.blocked.add(second.id);
        }

        BlockUserListActivity activity = Robolectric.buildActivity(BlockUserListActivity.class).setup().get();
        RecyclerView list = PeopleTestSupport.list(activity);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 2);

        // Newest first puts the later-blocked user at child 0 and the earlier one below it.
        assertEquals("blocked two", ((TextView) list.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        assertEquals("blocked one", ((TextView) list.getChildAt(1).findViewById(R.id.nickname)).getText().toString());
    }
}
