/*
 * Follows a YouTube link from PostYouTubeActivity.start through to the stored post. start is
 * called on a bare host activity, and the intent it launches is captured and used to build the
 * real screen, whose player fragment must hold the link's video id and be playing. The test then
 * types text, taps the post menu item, and polls the test server's store under its lock for a post
 * by the signed-in user with that text. Finally it checks that the stored videos name the link and
 * waits for the screen to finish.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.youtube.player.YouTubePlayerFragment;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.Store;

/** A YouTube link from the capture screen plays in the post screen and is posted as the post's video. */
@RunWith(ImAppRunner.class)
public class PostYouTubeActivityTest {

    @Test
    public void theLinkIsPlayedAndPosted() {
        Store.User me = FeedTestSupport.signIn();
        // the capture screen's YouTube dialog starts it
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The video id asserted below is the last path segment of this short link.
        PostYouTubeActivity.start(host, "https://youtu.be/Hx7nX2bCkZ8");
        // Robolectric records the intent that start launches instead of starting the activity, so
        // the test builds the activity from that intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        PostYouTubeActivity activity = Robolectric.buildActivity(PostYouTubeActivity.class, intent).setup().get();
        // The player is a platform fragment, so it is looked up through getFragmentManager rather
        // than the support manager.
        YouTubePlayerFragment player = (YouTubePlayerFragment) activity.getFragmentManager().findFragmentById(R.id.player_fragment);
        assertEquals("Hx7nX2bCkZ8", player.getVideoId());
        assertTrue(player.isPlaying());

        ((EditText) activity.findViewById(R.id.et_input_content)).setText("waves at night");
        shadowOf(activity).clickMenuItem(R.id.menu_post);

        Store store = FeedTestSupport.server().store;
        FeedTestSupport.waitFor(() -> {
            synchronized (store) {
                return store.posts.values().stream().anyMatch(p -> p.userId == me.id && "waves at night".equals(p.content));
            }
        });
        synchronized (store) {
            // The wait above guarantees that at least one post has this text, so findFirst().get()
            // has something to return.
            Store.Post post = store.posts.values().stream().filter(p -> "waves at night".equals(p.content)).findFirst().get();
            // the stand-in's JSON classes are not the sandbox's: read the videos as text
            String videos = String.valueOf((Object) store.v2Videos.get(post.id));
            // The stored text doubles as the assertion message, so a failure shows what was
            // actually stored.
            assertTrue(videos, videos.contains("\"url\":\"https://youtu.be/Hx7nX2bCkZ8\""));
        }
        FeedTestSupport.waitFor(activity::isFinishing);
    }
}
