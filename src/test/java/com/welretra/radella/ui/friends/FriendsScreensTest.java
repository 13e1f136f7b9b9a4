/*
 * Tests the friends screens: choosing friends for a chat group, handing a group's host role to a
 * member, listing members when one has no name, unblocking from chat details, social sign-in
 * friends and the follower ranking. Helpers seed chat groups and follow links in the shared store
 * under its lock. caller() gives a plain activity for the screens' start methods to launch from,
 * and open() checks the started intent's class before building the screen from that intent. Each
 * test then acts on the screen and polls with waitFor until the store or the list shows the
 * result.
 */
package com.welretra.radella.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.ui.friends.hot.HeatActivity;
import com.welretra.radella.ui.friends.hot.MoreHeatRankingActivity;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.Store;

/** The friends screens of the other version against the backend's v2 routes. */
@RunWith(RobolectricTestRunner.class)
public class FriendsScreensTest {
    /**
     * This is the shared store of the stub server, so every access to it is made under its lock.
     */
    private static final Store store = PeopleTestSupport.SERVER.store;

    /**
     * Seeds a group named "group " followed by its id, with the host's id as a string. Only the
     * given users become members, and the host is not added.
     */
    private static Store.V2ChatGroup group(Store.User host, Store.User... members) {
        synchronized (store) {
            Store.V2ChatGroup group = new Store.V2ChatGroup();
            group.id = String.valueOf(store.id());
            group.name = "group " + group.id;
            group.host = String.valueOf(host.id);
            for (Store.User member : members) group.members.add(String.valueOf(member.id));
            store.v2ChatGroups.put(group.id, group);
            return group;
        }
    }

    /**
     * Records one follow direction: from follows to, and to gains from as a fan. Calling it both
     * ways makes the two users mutual friends.
     */
    private static void follow(Store.User from, Store.User to) {
        synchronized (store) {
            from.following.add(to.id);
            to.fans.add(from.id);
        }
    }

    /** The screen that the caller opens from its activity, with the intent it built. */
    private static Activity caller() {
        // A bare activity set up only so its started intents can be read.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static <T extends Activity> T open(Activity caller, Class<T> screen) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Asserting the class first makes a wrong launch fail here with both class names shown,
        // before any screen is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void checkedFriendsJoinTheGroupAndMembersCannotBeCheckedAgain() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User friend = PeopleTestSupport.newUser("friend");
        Store.User member = PeopleTestSupport.newUser("friend in the group");
        Store.User fan = PeopleTestSupport.newUser("only a fan");
        // friend and member become mutual friends with the signed-in user, while fan only follows
        // that user. That is why exactly two rows are expected.
        for (Store.User u : new Store.User[]{friend, member}) {
            follow(me, u);
            follow(u, me);
        }
        follow(fan, me);
        Store.V2ChatGroup group = group(me, member);

        Activity caller = caller();
        // The list passed here holds the current member ids (signed-in user and member), so the
        // screen must show member's row disabled.
        ChooseFriendsActivity.startChooseFriends(caller, String.valueOf(me.id), group.id,
                new ArrayList<>(Arrays.asList(String.valueOf(me.id), String.valueOf(member.id))), true, "");
        ChooseFriendsActivity screen = open(caller, ChooseFriendsActivity.class);
        RecyclerView list = PeopleTestSupport.list(screen);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 2);
        CheckBox first = list.getChildAt(0).findViewById(R.id.check);
        CheckBox second = list.getChildAt(1).findViewById(R.id.check);
        // The order of the rows is not fixed, so the two rows are told apart by their text.
        CheckBox row = "friend".equals(first.getText().toString()) ? first : second;
        CheckBox inGroup = row == first ? second : first;
        assertEquals("friend in the group", inGroup.getText().toString());
        assertFalse(inGroup.isEnabled());
        row.performClick();
        shadowOf(screen).clickMenuItem(R.id.menu_complete);

        PeopleTestSupport.waitFor(screen::isFinishing);
        synchronized (store) {
            // The member list starts as [member], and the checked friend must be appended after
            // it. The host never enters this list.
            assertEquals(Arrays.asList(String.valueOf(member.id), String.valueOf(friend.id)), group.members);
        }
    }

    @Test
    public void theHostHandsTheGroupToTheChosenMember() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User member = PeopleTestSupport.newUser("next host");
        Store.V2ChatGroup group = group(me, member);

        Activity caller = caller();
        OperatorGroupMemberActivity.start(caller, String.valueOf(me.id), group.id);
        OperatorGroupMemberActivity screen = open(caller, OperatorGroupMemberActivity.class);
        RecyclerView list = PeopleTestSupport.list(screen);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 2);
        // The row order is not fixed, so the chosen member's row is found by its text.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox row = list.getChildAt(i).findViewById(R.id.check);
            if ("next host".equals(row.getText().toString())) row.performClick();
        }
        shadowOf(screen).clickMenuItem(R.id.menu_complete);

        PeopleTestSupport.waitFor(screen::isFinishing);
        synchronized (store) {
            // After the handover the chosen member is host, and the former host must remain a
            // member.
            assertEquals(String.valueOf(member.id), group.host);
            assertTrue(group.members.contains(String.valueOf(me.id)));
        }
    }

    @Test
    public void aMemberWithoutANameLeavesTheLaterMembersToChooseFrom() {
        Store.User me = PeopleTestSupport.signIn();
        // The first member is created with an empty nickname. The test requires the later member
        // to be listed anyway, so an empty name must not cut the list short.
        Store.V2ChatGroup group = group(me, PeopleTestSupport.newUser(""), PeopleTestSupport.newUser("later member"));

        Activity caller = caller();
        OperatorGroupMemberActivity.start(caller, String.valueOf(me.id), group.id);
        OperatorGroupMemberActivity screen = open(caller, OperatorGroupMemberActivity.class);
        RecyclerView list = PeopleTestSupport.list(screen);
        // At least one row is awaited because whether the nameless member gets a row is left open.
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) >= 1);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((CheckBox) list.getChildAt(i).findViewById(R.id.check)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("later member"));
    }

    @Test
    public void theChatDetailsSwitchUnblocksTheRole() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User role = PeopleTestSupport.newUser("blocked role");
        synchronized (store) {
            // The role is placed in the signed-in user's blocked set, so the switch must load
            // checked.
            me.blocked.add(role.id);
        }

        Activity caller = caller();
        SignalChatManagerActivity.start(caller, String.valueOf(role.id));
        SignalChatManagerActivity screen = open(caller, SignalChatManagerActivity.class);
        SwitchCompat block = screen.findViewById(R.id.switch_block);
        PeopleTestSupport.waitFor(block::isChecked);
        // Clicking the checked switch sends the unblock. The store is then polled until the id is
        // gone, and the switch must still be unchecked afterwards.
        block.performClick();

        PeopleTestSupport.waitFor(() -> {
            synchronized (store) {
                return !me.blocked.contains(role.id);
            }
        });
        assertFalse(block.isChecked());
    }

    @Test
    public void socialFriendsAreTheUsersOfTheSocialSignIn() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User social;
        synchronized (store) {
            social = store.newUser(2);
            social.nickname = "from facebook";
        }
        // A current access token on the process-wide LoginManager makes the screen see a social
        // sign-in. logOut at the end clears it for later tests.
        com.facebook.login.LoginManager.getInstance().setCurrentAccessToken(new AccessToken("token", "fb-user"));

        Activity caller = caller();
        SocialFriendActivity.start(caller, "facebook");
        SocialFriendActivity screen = open(caller, SocialFriendActivity.class);
        RecyclerView list = PeopleTestSupport.list(screen);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) > 1);
        ArrayList<String> names = new ArrayList<>();
        // Each row is a TextView holding the user's name. The signed-in user's own name must not
        // be among them.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i)).getText().toString());
        assertTrue(names.toString(), names.contains("from facebook"));
        assertFalse(names.contains(me.nickname));
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Test
    public void socialFriendsAreListedByName() {
        PeopleTestSupport.signIn();
        synchronized (store) {
            store.newUser(2).nickname = "Alpha friend";
            store.newUser(2).nickname = "Bravo friend";
        }
        com.facebook.login.LoginManager.getInstance().setCurrentAccessToken(new AccessToken("token", "fb-user"));

        Activity caller = caller();
        SocialFriendActivity.start(caller, "facebook");
        RecyclerView list = PeopleTestSupport.list(open(caller, SocialFriendActivity.class));
        ArrayList<String> names = new ArrayList<>();
        // Names are cleared and re-read on each poll until Bravo appears, since the list may still
        // be filling between polls.
        PeopleTestSupport.waitFor(() -> {
            names.clear();
            for (int i = 0; i < PeopleTestSupport.rows(list); i++) names.add(((TextView) list.getChildAt(i)).getText().toString());
            return names.contains("Bravo friend");
        });
        // Both names must be present with Alpha before Bravo. If Alpha is missing, indexOf returns
        // -1 and the test fails.
        assertTrue(names.toString(), names.indexOf("Alpha friend") >= 0 && names.indexOf("Alpha friend") < names.indexOf("Bravo friend"));
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Test
    public void theRankingTabOpensTheFollowerRankingInItsOrder() {
        Store.User me = PeopleTestSupport.signIn();
        Store.User first = PeopleTestSupport.newUser("most followed");
        Store.User second = PeopleTestSupport.newUser("next followed");
        synchronized (store) {
            // Gives the first user 1000 fans and the second 999, using ids -1 to -1000. The fans
            // set only holds the ids, so no users are created.
            for (long i = 1; i <= 1000; i++) {
                first.fans.add(-i);
                if (i < 1000) second.fans.add(-i);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        HeatActivity heat = Robolectric.buildActivity(HeatActivity.class, new Intent(app, HeatActivity.class)).setup().get();
        TextView mostInfluential = heat.findViewById(R.id.tv_most_influential);
        Intent[] started = new Intent[1];
        // The click is repeated on every poll until an activity is started, because the tab may
        // not act before its data has loaded.
        PeopleTestSupport.waitFor(() -> {
            mostInfluential.performClick();
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals(MoreHeatRankingActivity.class.getName(), started[0].getComponent().getClassName());
        // The ranking opens with type 1 and a serialized UserInfoBean of the signed-in user as
        // self.
        assertEquals(1, started[0].getIntExtra("type", -1));
        assertEquals(String.valueOf(me.id), ((UserInfoBean) started[0].getSerializableExtra("self")).getId());

        MoreHeatRankingActivity ranking = Robolectric.buildActivity(MoreHeatRankingActivity.class, started[0]).setup().get();
        RecyclerView list = PeopleTestSupport.list(ranking);
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) > 1);
        // Each row reads rank, dot, nickname, two spaces and fan count: 1000 fans ranks first as
        // "1. most followed  1000".
        assertEquals("1. most followed  1000", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("2. next followed  999", ((TextView) list.getChildAt(1)).getText().toString());
        // Share starts a chooser. The text of its wrapped EXTRA_INTENT must end with a newline and
        // the ranking link carrying this user's uid, type 1 and lang en.
        shadowOf(ranking).clickMenuItem(R.id.menu_share);
        String text = shadowOf(app).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("\nhttp://share.app.example/ranking/?uid=" + me.id + "&type=1&lang=en"));
        // The fans are cleared so these high counts do not top the rankings of later tests that
        // share the store.
        synchronized (store) {
            first.fans.clear();
            second.fans.clear();
        }
    }
}
