/*
 * Walks from the fans list to a user's profile and follows that user. The test seeds a fan with a
 * synopsis, taps the fan's row and builds UserMainActivity from the exact Intent the list started,
 * so the profile receives the extras the app passes. It waits for the backend's nickname and
 * synopsis to appear. It clicks follow once the button is wired and reads the follow label, then
 * waits for the store to record the relation and for the label to change.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** The profile, opened from a list as the app's lists open it, shows the backend's user and follows them. */
@RunWith(RobolectricTestRunner.class)
public class UserMainActivityTest {

    @Test
    public void profileShowsTheUserFromTheBackendAndFollowsThem() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User sami = PeopleTestSupport.newUser("Sami");
        synchronized (PeopleTestSupport.SERVER.store) {
            sami.synopsis = "Climbs on weekends";
        }

        synchronized (PeopleTestSupport.SERVER.store) {
            // Makes sami a fan so the fans list has exactly one row to tap.
            me.fans.add(sami.id);
        }
        // a tap on a fan's row opens the profile
        UserFansListActivity fans = Robolectric.buildActivity(UserFansListActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = PeopleTestSupport.list(fans);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 1);
        list.getChildAt(0).performClick();
        // The row click only starts an Intent; the shadow hands it back so the profile can be
        // built from it.
        Intent started = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), started.getComponent().getClassName());
        UserMainActivity profile = Robolectric.buildActivity(UserMainActivity.class, started).setup().get();

        TextView name = profile.findViewById(R.id.user_nick_name);
        PeopleTestSupport.waitFor(() -> "Sami".equals(name.getText().toString()));
        assertEquals("Climbs on weekends", ((TextView) profile.findViewById(R.id.user_desc)).getText().toString());

        TextView follow = profile.findViewById(R.id.follow);
        // The click waits for both a listener and the follow label, since clicking earlier would
        // find nothing wired or the wrong state.
        PeopleTestSupport.waitFor(() -> follow.hasOnClickListeners()
                && profile.getString(R.string.search_user_follow).equals(follow.getText().toString()));
        follow.performClick();

        PeopleTestSupport.waitFor(() -> {
            synchronized (PeopleTestSupport.SERVER.store) {
                return me.following.contains(sami.id);
            }
        });
        // The backend records the relation on both users, so the fan side is checked as well.
        assertTrue(sami.fans.contains(me.id));
        // the button shows the follow once the contacts refresh knows the new contact
        PeopleTestSupport.waitFor(() -> profile.getString(R.string.search_user_no_follow).equals(follow.getText().toString()));
        com.welretra.radella.AppTests.assertOnScreen(follow);
    }
}
