/*
 * Exercises the chat group and channel management screens against the stub server's channel and
 * chat group records. The helpers seed channels and mutual friendships under the store lock, open
 * an activity from a bare intent whose class they set, and poll store conditions while holding the
 * lock. Each test fills in a form or list, presses a menu action or control, then waits until the
 * store shows the change and, where the screen should close, until it is finishing.
 */
package com.welretra.radella.ui.contacts.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.contacts.NewChatGroupActivity;
import com.welretra.radella.ui.friends.ChatActivity;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.Store;

/** The other version's chat group and channel screens against the backend's channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {

    /**
     * Seeds a channel with a synopsis built from its name ("about " + name), avatar and background
     * URLs on the stub server's files route, and the given members' ids as strings. The host is
     * not added to members: channel(me, "Private channel", rita) holds only Rita's id, which is
     * why removing her later leaves the list empty.
     */
    private static Store.V2Channel channel(Store.User host, String name, Store.User... members) {
        synchronized (PeopleTestSupport.SERVER.store) {
            Store.V2Channel channel = new Store.V2Channel();
            channel.id = String.valueOf(PeopleTestSupport.SERVER.store.id());
            channel.name = name;
            channel.synopsis = "about " + name;
            channel.host = String.valueOf(host.id);
            channel.avatar = PeopleTestSupport.SERVER.baseUrl() + "/files/avatar.jpg";
            channel.background = PeopleTestSupport.SERVER.baseUrl() + "/files/background.jpg";
            for (Store.User member : members) channel.members.add(String.valueOf(member.id));
            PeopleTestSupport.SERVER.store.v2Channels.put(channel.id, channel);
            return channel;
        }
    }

    private static Store.User friendOf(Store.User me, String nickname) {
        // Makes the new user and the signed-in user follow each other, recording both follow
        // directions and both fan entries, so each counts the other as a friend.
        Store.User friend = PeopleTestSupport.newUser(nickname);
        synchronized (PeopleTestSupport.SERVER.store) {
            me.following.add(friend.id);
            friend.fans.add(me.id);
            friend.following.add(me.id);
            me.fans.add(friend.id);
        }
        return friend;
    }

    /** Checks the friend of that name (the signed-in user may have friends of other tests too). */
    private static void check(RecyclerView list, String name) {
        // Only attached children are searched, so the caller must first wait until the rows are
        // laid out. Each row here is itself a CheckBox.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox row = (CheckBox) list.getChildAt(i);
            if (row.getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        // Failing with the missing name points straight at an absent friend instead of a later
        // store wait timing out.
        throw new AssertionError(name + " not listed");
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setClass sets the component on the caller's bare intent, which carries only extras.
        // Idling the main looper after setup runs the work that setup posted.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The condition is evaluated while holding the store lock, so its reads of store fields are
     * serialized with every other block that locks the store.
     */
    private static void waitForStore(BooleanSupplier condition) {
        PeopleTestSupport.waitFor(() -> {
            synchronized (PeopleTestSupport.SERVER.store) {
                return condition.getAsBoolean();
            }
        });
    }

    @Test
    public void aNewChatGroupHoldsMeAndTheCheckedFriend() {
        // This signed-in user's nickname and id are used both for the expected group name and for
        // the host check.
        Store.User me = PeopleTestSupport.signIn();
        Store.User friend = friendOf(me, "Group Gina");

        NewChatGroupActivity activity = open(NewChatGroupActivity.class, new Intent());
        RecyclerView list = PeopleTestSupport.list(activity);
        PeopleTestSupport.waitFor(() -> list.getAdapter() != null && PeopleTestSupport.rows(list) >= 1);
        check(list, "Group Gina");
        shadowOf(activity).clickMenuItem(R.id.menu_complete);

        String host = String.valueOf(me.id);
        // the group takes the members' names, mine first
        String name = me.nickname + ",Group Gina";
        // The shared store may hold other tests' groups, so a group matches only when it has this
        // host as host and member, the checked friend as member, and the joined name.
        waitForStore(() -> {
            for (Store.V2ChatGroup group : PeopleTestSupport.SERVER.store.v2ChatGroups.values()) {
                if (group.host.equals(host) && group.members.contains(host)
                        && group.members.contains(String.valueOf(friend.id)) && group.name.equals(name)) return true;
            }
            return false;
        });
        // and its chat opens under that name
        Intent[] chat = new Intent[1];
        // The chat is launched only after the group is created, so getNextStartedActivity is
        // polled. The one-element array lets the lambda hand the intent out.
        PeopleTestSupport.waitFor(() -> (chat[0] = shadowOf(activity).getNextStartedActivity()) != null);
        android.app.Activity opened = Robolectric.buildActivity(ChatActivity.class, chat[0]).setup().get();
        // Building ChatActivity from that intent checks that the new chat is titled with the
        // group's joined name.
        AppTests.assertOnScreen(FeedTestSupport.withText(opened.getWindow().getDecorView(), TextView.class, name));
    }

    @Test
    public void theHostAddsAFriendToTheChannel() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User friend = friendOf(me, "Channel Chris");
        Store.V2Channel channel = channel(me, "Added channel");

        // as PrivateChannelManagerActivity.addFriends launches it
        Intent intent = new Intent().putExtra(AddChannelFriendsActivity.credentialIdExtra, String.valueOf(me.id))
                .putExtra(AddChannelFriendsActivity.groupIdExtra, channel.id)
                .putExtra(AddChannelFriendsActivity.isAddExtra, true)
                .putStringArrayListExtra("userInGroup", new ArrayList<>());
        // Completing must add the checked friend's id to the channel's members and then finish the
        // screen.
        AddChannelFriendsActivity activity = open(AddChannelFriendsActivity.class, intent);
        RecyclerView list = PeopleTestSupport.list(activity);
        // Rows load asynchronously, so check can only find the friend once at least one row is
        // shown.
        PeopleTestSupport.waitFor(() -> list.getAdapter() != null && PeopleTestSupport.rows(list) >= 1);
        check(list, "Channel Chris");
        shadowOf(activity).clickMenuItem(R.id.menu_complete);

        // The membership change is made by a request, so the store is polled under its lock.
        waitForStore(() -> channel.members.contains(String.valueOf(friend.id)));
        PeopleTestSupport.waitFor(activity::isFinishing);
    }

    @Test
    public void modifyingAChannelSavesItsNameAndSynopsis() {
        Store.User me = PeopleTestSupport.signIn();
        Store.V2Channel channel = channel(me, "Old channel name");

        // The screen looks up the channel through the channelId extra and fills its form from the
        // server.
        ModifyChannelInfoActivity activity = open(ModifyChannelInfoActivity.class, new Intent().putExtra("channelId", channel.id));
        TextView name = activity.findViewById(R.id.et_name);
        // The form is filled only after loading, so editing before that could have the loaded name
        // overwrite the typed text.
        PeopleTestSupport.waitFor(() -> "Old channel name".equals(name.getText().toString()));
        name.setText("Renamed channel");
        ((TextView) activity.findViewById(R.id.et_synopsis)).setText("A new synopsis");
        shadowOf(activity).clickMenuItem(R.id.menu_complete);

        // Both fields must reach the store before the screen finishes.
        waitForStore(() -> "Renamed channel".equals(channel.name) && "A new synopsis".equals(channel.synopsis));
        PeopleTestSupport.waitFor(activity::isFinishing);
    }

    @Test
    public void tooShortANameIsNotSent() {
        Store.User me = PeopleTestSupport.signIn();
        Store.V2Channel channel = channel(me, "Kept channel name");

        ModifyChannelInfoActivity activity = open(ModifyChannelInfoActivity.class, new Intent().putExtra("channelId", channel.id));
        TextView name = activity.findViewById(R.id.et_name);
        // Any loaded text shows that the form is filled before it is edited.
        PeopleTestSupport.waitFor(() -> name.getText().length() > 0);
        // A three-character name such as "abc" counts as too short. The screen must show the
        // write_channel_info toast, stay open and leave the stored name unchanged.
        name.setText("abc");
        shadowOf(activity).clickMenuItem(R.id.menu_complete);
        // Running the pending main-thread work lets the toast be posted before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.write_channel_info), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The store must still hold the name the channel was seeded with, which shows that no
        // update reached it.
        synchronized (PeopleTestSupport.SERVER.store) {
            assertEquals("Kept channel name", channel.name);
        }
    }

    @Test
    public void theHostRemovesAMemberInEditMode() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User member = PeopleTestSupport.newUser("Removed Rita");
        Store.V2Channel channel = channel(me, "Private channel", member);
        // The channel is marked private before the screen opens, so the screen loads it that way.
        channel.isPrivate = true;

        PrivateChannelManagerActivity activity = open(PrivateChannelManagerActivity.class,
                new Intent().putExtra("channelId", channel.id).putExtra("operate", true));
        RecyclerView grid = PeopleTestSupport.list(activity);
        // host, member, add, edit, the channel's info
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(grid) == 5);
        // Cell 3 is the edit cell, and clicking it switches the grid into edit mode.
        grid.getChildAt(3).performClick();
        // The count is discarded. The call only runs rows on the grid again before the remove
        // buttons are read.
        PeopleTestSupport.rows(grid);
        View remove = grid.getChildAt(1).findViewById(R.id.remove);
        // In edit mode the member's cell shows its remove button while the host's cell at index 0
        // does not, so the host cannot remove itself.
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.remove).getVisibility());
        remove.performClick();

        // Rita was the only member, so an empty member list means the removal reached the store.
        waitForStore(channel.members::isEmpty);
    }

    @Test
    public void turningMembershipVerificationOnAsksAndSavesIt() {
        Store.User me = PeopleTestSupport.signIn();
        Store.V2Channel channel = channel(me, "Public channel");

        PublicChannelManagerActivity activity = open(PublicChannelManagerActivity.class, new Intent().putExtra("channelId", channel.id));
        RecyclerView grid = PeopleTestSupport.list(activity);
        // host, add, edit, info, verify switch, share
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(grid) == 6);
        SwitchCompat verify = grid.getChildAt(4).findViewById(R.id.toggle);
        // Checking the switch opens a confirmation dialog, and the setting is saved only after the
        // positive button is pressed.
        verify.setChecked(true);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // activatePermission is compared with Boolean.TRUE.equals so that a value that is still
        // null counts as not saved, with no unboxing.
        waitForStore(() -> Boolean.TRUE.equals(channel.activatePermission));
    }

    @Test
    public void hotPostsListTheChannelsPosts() {
        Store.User me = PeopleTestSupport.signIn();
        Store.V2Channel channel = channel(me, "Hot channel");
        synchronized (PeopleTestSupport.SERVER.store) {
            // Store.o builds the feed entry as key and value pairs: an id and a nested post whose
            // content the single row must show.
            channel.feeds.add(Store.o("id", 1, "post", Store.o("id", "1", "content", "the hottest post")));
        }

        HotPostsActivity activity = open(HotPostsActivity.class, new Intent().putExtra("channelId", channel.id));
        RecyclerView list = PeopleTestSupport.list(activity);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 1);
        assertEquals("the hottest post", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }
}

