/*
 * Drives the main screen's chat room tab and the screens it opens: the hot list, the country list
 * and dialog, the country search, the follow page, the room form and a single room row. Each test
 * signs in or seeds users and rooms on the server store, acts through the UI, and polls for
 * results with FeedTestSupport.waitFor. Rooms live in a private static map of the server's RoomApi
 * class, so liveRoom, rooms, set and field reach them by reflection, and writes to that data are
 * made while holding the store's lock. started finds the last started screen of a type, and text
 * finds a shown TextView by its exact text.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The main screen's chat room tab: its room lists, the country search and the room form. */
@RunWith(ImAppRunner.class)
// a tall screen, so the hot page's list has room for its country rows and a room below the rank boards
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class ChatRoomTabTest {

    @Test
    public void theHotListShowsAFollowedHostsRoomAndAPickedCountryListsItsRooms() {
        Store.User me = FeedTestSupport.signIn();
        Store.User host = liveRoom("feed5 hot room", "Feed5land");
        synchronized (FeedTestSupport.server().store) {
            // The hot page must list the followed host's room, so the signed-in user follows the
            // host; the following set is changed under the store lock.
            me.following.add(host.id);
        }
        // the main screen opens on the chat room tab, its hot page first
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        // page only searches fragments already attached under the chat room tab, so it needs the
        // activity fully set up first.
        View root = page(main, HotChatRoomExt.class).getView();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "feed5 hot room"));

        // the country header's "more" row opens the full country list for a result
        FeedTestSupport.waitFor(() -> text(root, main.getString(R.string.more_country_title)) != null);
        text(root, main.getString(R.string.more_country_title)).performClick();
        // The shadow records the start of the country list for a result instead of launching it,
        // so the test builds that screen itself from the recorded intent.
        Intent asked = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MoreChatRoomCountryActivity.class.getName(), asked.getComponent().getClassName());
        MoreChatRoomCountryActivity countries = Robolectric.buildActivity(MoreChatRoomCountryActivity.class, asked).setup().get();
        View list = countries.getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> text(list, "Feed5land") != null);
        text(list, "Feed5land").performClick();
        // Tapping a country finishes the list screen; its result code and intent are then handed
        // to main by hand, which is what makes main start the search screen.
        assertTrue(countries.isFinishing());
        Shadows.shadowOf(main).receiveResult(asked, Shadows.shadowOf(countries).getResultCode(),
                Shadows.shadowOf(countries).getResultIntent());

        // the picked country's rooms, under its name
        SearchChatRoomActivity search = started(SearchChatRoomActivity.class);
        // The search screen's title field must equal the picked country's name.
        assertEquals("Feed5land", search.title);
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(search.getWindow().getDecorView(), "feed5 hot room"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMePageListsTheRoomsOnItsFirstVisitOnceSignedIn() throws Exception {
        // liveRoom keys the room by the host's liveId, which equals the host's id, so this lookup
        // finds the room it just stored.
        Object room = rooms().get(liveRoom("feed5 me page room", "Feed5me").liveId);
        synchronized (FeedTestSupport.server().store) {
            // the most joined room, first on the list
            for (long i = 1; i <= 1000; i++) ((java.util.Set<Long>) field(room, "members")).add(-i);
        }
        try {
            // the main screen signs the guest in as it starts, on the chat room tab's hot page
            WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class).setup().get();
            // Blocks until the guest sign-in started by the main screen has finished, before the
            // tab is switched.
            AppTests.waitForSignIn();
            tabs(main).getTabAt(0).select();
            View root = page(main, FollowChatRoom.class).getView();
            FeedTestSupport.waitFor(() -> text(root, "feed5 me page room") != null);
            AppTests.assertOnScreen(text(root, "feed5 me page room"));
        } finally {
            synchronized (FeedTestSupport.server().store) {
                set(room, "live", false);
            }
        }
    }

    @Test
    public void theAddRowOpensTheFormWhichCreatesTheRoom() {
        // a new user, without a room yet
        Store.User me = FeedTestSupport.signIn();
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        tabs(main).getTabAt(0).select();
        View root = page(main, FollowChatRoom.class).getView();
        // a user without a room gets the add row on the first page
        String add = main.getString(R.string.create_chat_room);
        FeedTestSupport.waitFor(() -> text(root, add) != null);
        AppTests.assertOnScreen(text(root, add));
        ((View) text(root, add).getParent()).performClick();
        CreateChatRoomActivity form = started(CreateChatRoomActivity.class);

        // With the name field still empty, pressing create must show the empty-name toast.
        form.findViewById(R.id.create).performClick();
        assertEquals(form.getString(R.string.create_chat_room_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.room_name)).setText("feed5 my room");
        form.findViewById(R.id.create).performClick();
        FeedTestSupport.waitFor(form::isFinishing);
        // The created room must be stored under the creator's own id, the same keying liveRoom
        // uses for a host.
        Object room = rooms().get(me.id);
        assertNotNull("room on the backend", room);
        assertEquals("feed5 my room", field(room, "name"));
        assertEquals(me.id, field(room, "anchor"));
    }

    @Test
    public void theCountryDialogHandsBackThePickedCountryAndATapOutsideCancels() {
        java.util.ArrayList<ChatRoomCountry> countries = new java.util.ArrayList<>();
        // The ids 51 and 52 tell the rows apart, so the result can prove the second row was the
        // one picked.
        countries.add(new ChatRoomCountry("Feed5north", "", 51));
        countries.add(new ChatRoomCountry("Feed5south", "", 52));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreChatRoomCountryDialogActivity.class)
                .putParcelableArrayListExtra("e", countries);
        MoreChatRoomCountryDialogActivity dialog = Robolectric.buildActivity(MoreChatRoomCountryDialogActivity.class, intent).setup().get();
        text(dialog.getWindow().getDecorView(), "Feed5south").performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
        ChatRoomCountry picked = Shadows.shadowOf(dialog).getResultIntent().getParcelableExtra("e");
        assertEquals(52, picked.getCountryId());

        // A second screen built from the same intent tests cancelling, since the first one has
        // already finished.
        MoreChatRoomCountryDialogActivity other = Robolectric.buildActivity(MoreChatRoomCountryDialogActivity.class, intent).setup().get();
        // the dialog's root, around the list
        ((ViewGroup) other.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(other).getResultCode());
    }

    @Test
    public void aRowThatShowedMyRoomMarksAnotherUsersRoomOnline() {
        Store.User me = FeedTestSupport.signIn();
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        ChatRoomView row = new ChatRoomView(activity);
        activity.setContentView(row);
        ChatRoomCountry country = new ChatRoomCountry("Feed5land", "", 5L);
        ChatRoomCategory music = new ChatRoomCategory("Music", 3L);
        // First binding: a room hosted by the signed-in user that is not live, so the row holds
        // its own-room state when it is rebound below.
        row.bind(new UChatRoom(me.id, "feed5 my room", country, music, false, 1L, me.id, "me", null, false, false));

        // the row, recycled for another user's room that is live
        row.bind(new UChatRoom(me.id + 1, "feed5 their room", country, music, true, 2L, me.id + 1, "host", null, false, false));
        View online = row.findViewById(R.id.online);
        assertEquals(View.VISIBLE, online.getVisibility());
        // Waits until layout has given the online mark a width, since a visible view of zero width
        // would not be on screen.
        FeedTestSupport.waitFor(() -> online.getWidth() > 0);
        AppTests.assertOnScreen(online);
    }

    /** The tabs of the chat room tab's pages. */
    private static TabLayout tabs(WelretraActivity main) {
        // Looks through the activity's top-level fragments for the chat room tab and returns its
        // TabLayout; throws AssertionError if that tab is not attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatRoomTabFragment) return f.getView().findViewById(R.id.tabs);
        }
        throw new AssertionError("no chat room tab");
    }

    /** The chat room tab's page of that class. */
    private static Fragment page(WelretraActivity main, Class<?> type) {
        // Only child fragments of ChatRoomTabFragment are searched, and the first instance of the
        // class wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof ChatRoomTabFragment)) continue;
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) return page;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The screen of that class that the app started last (earlier starts are passed over), built and set up. */
    public static <A extends Activity> A started(Class<A> type) {
        // A one-element array lets the lambda record the match, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        FeedTestSupport.waitFor(() -> {
            Intent next;
            // Each poll drains every recorded start and keeps the last one whose component
            // matches, so a later start of the same class replaces an earlier one; starts of other
            // classes are consumed and dropped.
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        // Robolectric does not launch started activities itself, so the screen is built and set up
        // from the recorded intent.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Another user's live room in a country, on the backend stand-in; returns its host. */
    static Store.User liveRoom(String name, String country) {
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            // newUser(0) makes the host, and liveId is set to the host's own id, so the room's id,
            // its map key and the host's id all share one value.
            Store.User host = store.newUser(0);
            host.liveId = host.id;
            try {
                // The nested RoomApi$Room class is loaded with the store's class loader and made
                // through its no-argument constructor; setAccessible allows a non-public
                // constructor to be called.
                java.lang.reflect.Constructor<?> make = Class.forName("stubs.server.RoomApi$Room", true,
                        Store.class.getClassLoader()).getDeclaredConstructor();
                make.setAccessible(true);
                Object room = make.newInstance();
                set(room, "id", host.liveId);
                set(room, "anchor", host.id);
                set(room, "name", name);
                set(room, "country", country);
                set(room, "countryId", (long) Math.abs(country.hashCode()));
                set(room, "live", true);
                // countryId above is the absolute value of the country name's hashCode, so equal
                // names give equal ids; the room is then stored in this store's room map under the
                // host's liveId.
                rooms().put(host.liveId, room);
            } catch (ReflectiveOperationException e) {
                // Reflection failures become AssertionError, so the test fails at once and callers
                // need not declare checked exceptions.
                throw new AssertionError(e);
            }
            return host;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Object> rooms() {
        try {
            // ROOMS is a static map from each Store to its own room map; get(null) reads the
            // static field, and the room map for this test's store is returned, or null if that
            // store has none.
            java.lang.reflect.Field field = Class.forName("stubs.server.RoomApi", true, Store.class.getClassLoader())
                    .getDeclaredField("ROOMS");
            field.setAccessible(true);
            return ((Map<Object, Map<Long, Object>>) field.get(null)).get(FeedTestSupport.server().store);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only fields declared on the object's own class are found, not inherited ones; checked
     * exceptions pass through, so callers either wrap them or declare them.
     */
    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * The reading counterpart of set, turning reflection failures into AssertionError.
     */
    private static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown TextView under root that reads text, or null. */
    static TextView text(View root, String text) {
        // Matches only a TextView that is shown and whose whole text equals text; contentEquals
        // compares the characters of the CharSequence.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Otherwise searches depth-first through the children and returns the first match in child
        // order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
