/*
 * Exercises the contacts-related screens against the stub server's Store, which
 * PeopleTestSupport.SERVER shares. Test edits to that store hold its lock, as the helpers' own
 * edits here do. Location comes from Robolectric's shadow LocationManager and the shake from a
 * shadow accelerometer. The screens load asynchronously, so each test polls with
 * PeopleTestSupport.waitFor and then finds rows by their text among the laid-out children.
 */
package com.welretra.radella.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.model.db.ContactStatusHelper;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

import stubs.server.Store;

/** The contacts screens of the other version: contacts tabs, contact search, people nearby and shake. */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    /** The device is at this place; another user of the backend was last seen 2 km away. */
    private static Store.User someoneNearby(Store.User me, String nickname) {
        // The GPS provider is enabled before the fix is simulated. The fix carries the current
        // time, so it reads as a fresh location.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        Store.User other = PeopleTestSupport.newUser(nickname);
        synchronized (PeopleTestSupport.SERVER.store) {
            // 0.01° of latitude is about 1.11 km, and 0.02° of longitude at 48.85° N is about 1.46
            // km. Together that is roughly 1.84 km, close to the 2 km in the doc.
            other.latitude = 48.86;
            other.longitude = 2.37;
        }
        return other;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of that view in the list's laid-out rows. */
    private static java.util.List<String> texts(RecyclerView list, int id) {
        // Only children the list has laid out are read, so an index in this list is also a valid
        // getChildAt index.
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    @Test
    public void theContactsTabCountsTheUnreadFriendRequests() {
        Store.User me = PeopleTestSupport.signIn();
        // Two friend requests are saved locally with the requested status, and these are what the
        // contacts tab counts as "2".
        ContactStatusHelper.saveStatus(String.valueOf(me.id), "1001", ContactStatusHelper.STATUS_REQUESTED);
        ContactStatusHelper.saveStatus(String.valueOf(me.id), "1002", ContactStatusHelper.STATUS_REQUESTED);

        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 1 is the contacts tab, and tab 0 is checked at the end for having no count.
        assertEquals(2, tabs.getTabCount());
        View contactsTab = tabs.getTabAt(1).getCustomView();
        assertEquals(activity.getString(R.string.contacts), text(contactsTab, R.id.iv_icon));
        assertEquals(View.VISIBLE, contactsTab.findViewById(R.id.tv_tab_dot).getVisibility());
        assertEquals("2", text(contactsTab, R.id.tv_tab_dot));
        // the other tab has no count to show, nor a mark
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_dot).getVisibility());
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.iv_tab_dot).getVisibility());
    }

    @Test
    public void searchSuggestsEarlierQueriesAndFindsAFollowedContact() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User carol = PeopleTestSupport.newUser("Carol Finder");
        // Carol is followed, and "carol" is stored as an earlier search on the server, so the
        // screen has both a history entry and a contact to find.
        synchronized (PeopleTestSupport.SERVER.store) {
            me.following.add(carol.id);
            PeopleTestSupport.SERVER.store.contactSearches.put(String.valueOf(me.id), new java.util.ArrayList<>(java.util.Arrays.asList("carol")));
        }
        SearchContactsActivity activity = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();
        RecyclerView list = PeopleTestSupport.list(activity);
        EditText input = activity.findViewById(R.id.et_search);
        assertEquals(activity.getString(R.string.search), input.getHint().toString());
        // the screen opens on the earlier searches, under a "clear all" row
        PeopleTestSupport.waitFor(() -> list.getAdapter() instanceof SearchHistoryAdapter && PeopleTestSupport.rows(list) == 2);
        // typing shows the earlier searches that start with the text, without their delete button
        input.setText("car");
        // The typed prefix "car" leaves only the "carol" entry, and the history adapter still
        // being in place shows that no search has run yet.
        PeopleTestSupport.waitFor(() -> list.getAdapter() instanceof SearchHistoryAdapter && PeopleTestSupport.rows(list) == 1);
        assertEquals("carol", text(list.getChildAt(0), R.id.history));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
        // Only the keyboard's search action runs the query, which switches the list to
        // SearchResultAdapter.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        PeopleTestSupport.waitFor(() -> list.getAdapter() instanceof SearchResultAdapter && PeopleTestSupport.rows(list) == 1);
        assertEquals("Carol Finder", text(list.getChildAt(0), R.id.name));

        synchronized (PeopleTestSupport.SERVER.store) {
            // The query "car" is stored after the earlier "carol", so a new search is added at the
            // end of the user's history.
            assertEquals(java.util.Arrays.asList("carol", "car"), PeopleTestSupport.SERVER.store.contactSearches.get(String.valueOf(me.id)));
        }
    }

    @Test
    public void peopleNearbyListsAUserAroundAndTappingOneFollowsThem() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User other = someoneNearby(me, "Nearby Nora");

        PeopleNearbyActivity activity = Robolectric.buildActivity(PeopleNearbyActivity.class).setup().get();
        RecyclerView list = PeopleTestSupport.list(activity);
        // Other users from earlier tests may also be in the list, so Nora's row is looked up by
        // name rather than by position.
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) >= 1);
        int row = texts(list, R.id.username).indexOf("Nearby Nora");
        assertTrue(row >= 0);

        // A tap on the row is expected to follow the user on the backend, and the test polls the
        // store's following set under its lock until it does.
        list.getChildAt(row).performClick();
        PeopleTestSupport.waitFor(() -> {
            synchronized (PeopleTestSupport.SERVER.store) {
                return me.following.contains(other.id);
            }
        });
    }

    @Test
    public void aShakeShowsTheUsersAround() {
        Store.User me = PeopleTestSupport.signIn();
        someoneNearby(me, "Shaken Sam");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the activity is built, so the activity finds it when
        // it registers for sensor events.
        shadowSensors.addSensor(accelerometer);

        ShakeActivity activity = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // 30 m/s² on x on top of gravity on z is the reading used to stand in for a shake.
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, SensorManager.GRAVITY_EARTH}).build());
        // the panels part and close again (600 ms), then the users around load
        org.robolectric.shadows.ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);

        PeopleTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && PeopleTestSupport.rows(list) >= 1);
        int row = texts(list, R.id.name).indexOf("Shaken Sam");
        assertTrue(row >= 0);
        AppTests.assertOnScreen(list.getChildAt(row).findViewById(R.id.name));
    }

    @Test
    public void theContactsTabListsTheFollowedUsersAndOpensTheirChatOrProfile() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User dana = PeopleTestSupport.newUser("Dana Contact");
        synchronized (PeopleTestSupport.SERVER.store) {
            me.following.add(dana.id);
            dana.fans.add(me.id);
        }
        // page_index 1 opens the screen directly on the contacts tab.
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
                new android.content.Intent().putExtra("page_index", 1)).setup().get();
        // One-element arrays hold the list and row because a lambda may only capture locals that
        // are never reassigned.
        android.widget.ListView[] list = new android.widget.ListView[1];
        View[] row = new View[1];
        PeopleTestSupport.waitFor(() -> {
            list[0] = ((com.welretra.radella.im.contacts.IMContactList) activity.findViewById(R.id.contact_list)).getListView();
            // The row is reset on each poll, so only a match that is present and shown in the
            // current layout ends the wait.
            row[0] = null;
            for (int i = 0; i < list[0].getChildCount(); i++) {
                View name = list[0].getChildAt(i).findViewById(R.id.name);
                if (name != null && "Dana Contact".equals(((TextView) name).getText().toString())) row[0] = list[0].getChildAt(i);
            }
            return row[0] != null && row[0].isShown();
        });
        com.welretra.radella.AppTests.assertOnScreen(row[0].findViewById(R.id.name));

        int position = list[0].getPositionForView(row[0]);
        // performItemClick is given the row's real position and id, as a tap would report them.
        list[0].performItemClick(row[0], position, list[0].getItemIdAtPosition(position));
        android.content.Intent[] next = new android.content.Intent[1];
        // The chat is started from the application, so the application's queue of started
        // activities is polled.
        PeopleTestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.welretra.radella.im.chat.chatui.ChatActivity", next[0].getComponent().getClassName());
        // The conversation id is the followed user's id, so this is a one-to-one chat with Dana.
        assertEquals(dana.id, next[0].getLongExtra("conversationId", 0));
        // A tap on the avatar, unlike a tap on the row, opens the user's profile screen.
        row[0].findViewById(R.id.avatar).performClick();
        PeopleTestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(com.welretra.radella.ui.user.UserMainActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
