/*
 * Drives another user's profile screen against the test server. A host activity launches the
 * screen, and helpers tap views by their text, open the toolbar's More popup and read the server's
 * store under its lock. Each test seeds users or posts into the store, opens the profile, acts,
 * and polls until the store or the screen reflects the action. The tests cover follow, block,
 * hide-my-posts, unfollow with its confirmation dialog, and the followers list opening a fan's
 * profile.
 */
package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Store;

/** A user's profile: their name and posts, follow (unfollow once confirmed) and block, and the list of their followers. */
@RunWith(ImAppRunner.class)
public class UserPostsActivityTest {

    /** The profile as UserPostsActivity.launch opens it, once it shows the user's name. */
    private static UserPostsActivity open(Store.User user) {
        // A bare AppCompatActivity is only the context that launch starts from; the started
        // profile is fetched from Robolectric afterwards.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserPostsActivity.launch(host, String.valueOf(user.id));
        UserPostsActivity profile = FeedTestSupport.startedActivity(UserPostsActivity.class);
        // Waiting for the nickname ensures the profile's own data has arrived before callers act
        // on the screen.
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(profile.getWindow().getDecorView(), user.nickname));
        return profile;
    }

    /**
     * Walks up from the matching TextView to the first ancestor that has a click listener, because
     * the listener may sit on a row rather than on its label. The text must be found and have a
     * clickable ancestor, or the walk fails at the root.
     */
    private static void tap(View root, String text) {
        View view = FeedTestSupport.withText(root, TextView.class, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The more sheet as the toolbar's More opens it, once it shows the row with that text. */
    private static View moreSheet(UserPostsActivity profile, String row) {
        // The latest popup is checked for the wanted row, so a sheet left over from an earlier tap
        // does not count.
        shadowOf(profile).clickMenuItem(R.id.item_more);
        FeedTestSupport.waitFor(() -> {
            PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return sheet != null && sheet.isShowing() && FeedTestSupport.withText(sheet.getContentView(), TextView.class, row) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean holds(java.util.function.BooleanSupplier storeState) {
        // The check runs inside the store's monitor, so the test thread reads the user sets
        // consistently while server calls may still be arriving.
        synchronized (FeedTestSupport.server().store) {
            return storeState.getAsBoolean();
        }
    }

    @Test
    public void theProfileShowsTheUsersNameAndPosts() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("kites over the dunes");
        Store.User author;
        synchronized (FeedTestSupport.server().store) {
            // The seeded post's author is looked up by the post's userId and renamed before the
            // profile opens, so the screen loads the new name.
            author = FeedTestSupport.server().store.users.get(post.userId);
            author.nickname = "Marisol";
        }
        UserPostsActivity profile = open(author);

        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(profile.getWindow().getDecorView(), "kites over the dunes"));
        // the name comes with the profile's own request, which may answer after the posts
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        FeedTestSupport.waitFor(() -> "Marisol".equals(String.valueOf(toolbar.getTitle())));
    }

    @Test
    public void followThenBlockReachTheServer() {
        Store.User me = FeedTestSupport.signIn();
        Store.User other;
        synchronized (FeedTestSupport.server().store) {
            other = FeedTestSupport.server().store.newUser(0);
            other.nickname = "Odile";
        }
        UserPostsActivity profile = open(other);

        profile.findViewById(R.id.ll_user_post_follow).performClick();
        // Both sides of the relation must change: my following set and their fans set.
        FeedTestSupport.waitFor(() -> holds(() -> me.following.contains(other.id) && other.fans.contains(me.id)));
        // the menu offers unfollow once the server has answered
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // The unfollow item being present and visible marks that the follow reply reached the
        // screen, before More is used.
        FeedTestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.action_unfollow) != null
                && toolbar.getMenu().findItem(R.id.action_unfollow).isVisible());

        assertEquals("More", toolbar.getMenu().findItem(R.id.item_more).getTitle().toString());
        // The block row's text comes from the resources, so the lookup does not depend on the
        // locale.
        String block = profile.getString(R.string.add_black_list);
        tap(moreSheet(profile, block), block);

        FeedTestSupport.waitFor(() -> holds(() -> me.blocked.contains(other.id)));
    }

    /** "Hide my posts from them" is a setting I keep about them: each tap flips it on my relation to them. */
    @Test
    public void hidingMyPostsFromThemFlipsMySettingAboutThem() {
        Store.User me = FeedTestSupport.signIn();
        Store.User other;
        synchronized (FeedTestSupport.server().store) {
            other = FeedTestSupport.server().store.newUser(0);
            other.nickname = "Tamsin";
        }
        UserPostsActivity profile = open(other);
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        FeedTestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.action_follow) != null
                && toolbar.getMenu().findItem(R.id.action_follow).isVisible());
        String hide = profile.getString(R.string.someone_bolck_me);
        java.util.function.Function<Boolean, Boolean> hidden = on -> holds(() -> {
            // the server's own JSON, read as text; the client sends a flag as "1"/"0" or true/false
            String kept = String.valueOf(FeedTestSupport.server().store.v2Relations.get(me.id + ">" + other.id));
            // Example: {"forbidden":"0"} makes hidden(false) true and hidden(true) false. A
            // relation with no forbidden key fails both, so neither wait passes before the first
            // save.
            return kept.contains("\"forbidden\"") && on == kept.matches(".*\"forbidden\":(true|\"1\").*");
        });

        tap(moreSheet(profile, hide), hide);
        FeedTestSupport.waitFor(() -> hidden.apply(true));
        // The sheet is opened again for the second tap. Waiting for off after on shows that each
        // tap flips the setting rather than setting it.
        tap(moreSheet(profile, hide), hide);
        FeedTestSupport.waitFor(() -> hidden.apply(false));
    }

    @Test
    public void unfollowingWaitsForTheConfirmation() {
        Store.User me = FeedTestSupport.signIn();
        Store.User other;
        synchronized (FeedTestSupport.server().store) {
            other = FeedTestSupport.server().store.newUser(0);
            other.nickname = "Bruna";
            me.following.add(other.id);
            other.fans.add(me.id);
        }
        UserPostsActivity profile = open(other);

        profile.findViewById(R.id.ll_user_post_follow).performClick();
        // The confirmation is taken as the latest dialog right after the click, with no wait.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Checked at once rather than polled: after the cancel, the follow must still be in place.
        assertTrue(holds(() -> me.following.contains(other.id)));

        profile.findViewById(R.id.ll_user_post_follow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeedTestSupport.waitFor(() -> holds(() -> !me.following.contains(other.id) && !other.fans.contains(me.id)));
    }

    @Test
    public void theFollowersListNamesTheFollowersAndOpensTheirProfiles() {
        FeedTestSupport.signIn();
        Store.User other;
        Store.User fan;
        synchronized (FeedTestSupport.server().store) {
            other = FeedTestSupport.server().store.newUser(0);
            other.nickname = "Ilse";
            fan = FeedTestSupport.server().store.newUser(0);
            fan.nickname = "Lucia";
            // Both sides of the follow are set by hand, so the followers list has exactly this
            // fan.
            fan.following.add(other.id);
            other.fans.add(fan.id);
        }
        UserPostsActivity profile = open(other);

        profile.findViewById(R.id.ll_user_post_followers).performClick();
        UserFollowersActivity followers = FeedTestSupport.startedActivity(UserFollowersActivity.class);
        View list = followers.getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(list, "Lucia"));

        tap(list, "Lucia");
        UserPostsActivity fansProfile = FeedTestSupport.startedActivity(UserPostsActivity.class);
        // The opened profile is identified by the id extra of its intent, not by what it shows.
        assertEquals(String.valueOf(fan.id), fansProfile.getIntent().getStringExtra("id"));
    }
}
