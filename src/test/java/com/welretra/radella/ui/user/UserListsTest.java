/*
 * Exercises the fans, followee and nearby-people screens against the test backend's store. Each
 * test signs in a guest through PeopleTestSupport, seeds users and relations under the store lock,
 * opens an activity with Robolectric and polls until the RecyclerView lays out the expected rows.
 * It then clicks unfollow or follow on a row. Finally it waits until the store reflects the
 * change, or until a toast carries the backend's refusal. openNearby enables the GPS provider and
 * feeds a location fix so the nearby screen can query by position.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The signed-in user's lists of people: fans, followees and people nearby, with follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

    /**
     * Row indexes are child positions, meaningful only after PeopleTestSupport.rows has measured
     * and laid out the list.
     */
    private static String nickname(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.nickname)).getText().toString();
    }

    @Test
    public void fansListShowsWhoFollowsTheSignedInUserNewestFirst() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User older = PeopleTestSupport.newUser("older fan");
        Store.User newer = PeopleTestSupport.newUser("newer fan");
        // Fans are added older first, so newest-first ordering must put "newer fan" at row 0.
        synchronized (PeopleTestSupport.SERVER.store) {
            me.fans.add(older.id);
            me.fans.add(newer.id);
        }

        UserFansListActivity activity = Robolectric.buildActivity(UserFansListActivity.class).setup().get();
        RecyclerView list = PeopleTestSupport.list(activity);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 2);

        assertEquals("newer fan", nickname(list, 0));
        assertEquals("older fan", nickname(list, 1));
    }

    @Test
    public void unfollowFromTheFolloweeListsMenuReachesTheBackend() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User followed = PeopleTestSupport.newUser("followed");
        // Both sides of the relation are seeded so the test can check that the unfollow clears
        // both.
        synchronized (PeopleTestSupport.SERVER.store) {
            me.following.add(followed.id);
            followed.fans.add(me.id);
        }

        UserFolloweeActivity activity = Robolectric.buildActivity(UserFolloweeActivity.class).setup().get();
        RecyclerView list = PeopleTestSupport.list(activity);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 1);
        assertEquals("followed", nickname(list, 0));

        // The row's menu button opens a PopupWindow, which the application shadow hands back; its
        // action must read unfollow before it is clicked.
        list.getChildAt(0).findViewById(R.id.popup_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView action = popup.getContentView().findViewById(R.id.action);
        assertEquals(activity.getString(R.string.unfollow), action.getText().toString());
        action.performClick();

        // The unfollow request runs on its own thread, so the store is polled under its lock until
        // the relation is gone.
        PeopleTestSupport.waitFor(() -> {
            synchronized (PeopleTestSupport.SERVER.store) {
                return !me.following.contains(followed.id);
            }
        });
        assertFalse(followed.fans.contains(me.id));
    }

    /**
     * The fix is simulated only after list() has run the main looper, so it reaches whatever the
     * screen registered during setup.
     */
    private static RecyclerView openNearby(double latitude, double longitude) {
        NearbyUserActivity activity = Robolectric.buildActivity(NearbyUserActivity.class).setup().get();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RecyclerView list = PeopleTestSupport.list(activity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).simulateLocation(fix);
        return list;
    }

    @Test
    public void nearbyListsOthersByDistanceFromTheFixAndFollowsOne() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User far = PeopleTestSupport.newUser("far");
        Store.User near = PeopleTestSupport.newUser("near");
        // Every stored user is put at 0,0 first, so only the two seeded positions differ.
        synchronized (PeopleTestSupport.SERVER.store) {
            for (Store.User u : PeopleTestSupport.SERVER.store.users.values()) {
                u.latitude = 0;
                u.longitude = 0;
            }
            far.latitude = 40.0;
            far.longitude = 40.0;
            near.latitude = 10.1;
            near.longitude = 20.1;
        }

        // From the fix at 10.0,20.0, near is 0.1 away in each axis while far is 30 and 20 away, so
        // near must be row 0.
        RecyclerView list = openNearby(10.0, 20.0);
        // Two rows alone are not enough; row 0 must also be a user row that holds a nickname view.
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 2
                && list.getChildAt(0).findViewById(R.id.nickname) != null);
        assertEquals("near", nickname(list, 0));
        assertEquals("far", nickname(list, 1));
        // The simulated fix must reach the backend as the signed-in user's own latitude.
        assertEquals(10.0, me.latitude, 1e-9);

        list.getChildAt(0).findViewById(R.id.follow_button).performClick();

        // Following runs asynchronously, so the store is polled under its lock before both sides
        // are checked.
        PeopleTestSupport.waitFor(() -> {
            synchronized (PeopleTestSupport.SERVER.store) {
                return me.following.contains(near.id);
            }
        });
        assertTrue(near.fans.contains(me.id));
    }

    @Test
    public void followingSomeoneWhoBlockedTheUserShowsTheBackendsRefusal() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User blocker = PeopleTestSupport.newUser("blocker");
        synchronized (PeopleTestSupport.SERVER.store) {
            for (Store.User u : PeopleTestSupport.SERVER.store.users.values()) {
                u.latitude = 0;
                u.longitude = 0;
            }
            blocker.latitude = 1.0;
            blocker.longitude = 1.0;
            // Because blocker has blocked the guest, the backend refuses the follow and the
            // relation must stay absent.
            blocker.blocked.add(me.id);
        }

        RecyclerView list = openNearby(1.0, 1.0);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 1
                && list.getChildAt(0).findViewById(R.id.nickname) != null);
        list.getChildAt(0).findViewById(R.id.follow_button).performClick();

        // The toast must show the backend's refusal text exactly.
        PeopleTestSupport.waitFor(() -> "this user is blocked".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(me.following.contains(blocker.id));
    }
}
