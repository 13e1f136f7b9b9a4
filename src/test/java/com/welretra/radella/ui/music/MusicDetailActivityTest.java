/*
 * Seeds one post that uses a newly stored piece of music, then opens the music detail screen with
 * the extras its route passes. It waits for the title and the post to appear, then checks the
 * participation count text.
 */
package com.welretra.radella.ui.music;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welretra.radella.AppTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import com.welretra.radella.im.ImAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** A piece of music opened by id shows its title, the posts that use it and their count. */
@RunWith(ImAppRunner.class)
public class MusicDetailActivityTest {

    @Test
    public void showsTheMusicAndItsPosts() {
        FeedTestSupport.signIn();
        // seedPost returns the store's post record, which is then linked to the music under the
        // store lock.
        Store.Post post = FeedTestSupport.seedPost("dancing on the pier");
        Store store = FeedTestSupport.server().store;
        Store.Music music = new Store.Music();
        synchronized (store) {
            music.id = store.id();
            // The music's owner is set to the post's author.
            music.userId = post.userId;
            music.title = "Harbour waltz";
            store.music.put(music.id, music);
            post.type = 1;
            post.musicId = music.id;
        }

        // the extras of MusicDetailActivity.openDetail's route
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicDetailActivity.class)
                .putExtra("musicId", music.id).putExtra("showFloatingButton", true);
        // The screen loads asynchronously, so the checks below poll instead of reading views
        // straight after setup.
        MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();

        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(detail.getWindow().getDecorView(), "Harbour waltz"));
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(detail.getWindow().getDecorView(), "dancing on the pier"));
        // the one post that uses it is counted
        android.widget.TextView count = detail.findViewById(com.welretra.radella.R.id.takepartin_count);
        // The expected text is the count string formatted with "1", so exactly one post must be
        // counted.
        assertEquals(detail.getString(com.welretra.radella.R.string.music_takepartin_count, "1"), count.getText().toString());
        // Beyond holding the right text, the count view must also pass AppTests.assertOnScreen.
        AppTests.assertOnScreen(count);
    }
}
