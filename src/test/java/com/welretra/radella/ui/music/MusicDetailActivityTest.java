package com.welretra.radella.ui.music;

import android.content.Intent;

import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** A piece of music opened by id shows its title and the posts that use it. */
@RunWith(RobolectricTestRunner.class)
public class MusicDetailActivityTest {

    @BeforeClass
    public static void backend() {
        FeedTestSupport.server();
    }

    @Test
    public void showsTheMusicAndItsPosts() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("dancing on the pier");
        Store store = FeedTestSupport.server().store;
        Store.Music music = new Store.Music();
        synchronized (store) {
            music.id = store.id();
            music.userId = post.userId;
            music.title = "Harbour waltz";
            store.music.put(music.id, music);
            post.type = 1;
            post.musicId = music.id;
        }

        // the extras of MusicDetailActivity.openDetail's route
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicDetailActivity.class)
                .putExtra("musicId", music.id).putExtra("showFloatingButton", true);
        MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();

        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(detail.getWindow().getDecorView(), "Harbour waltz"));
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(detail.getWindow().getDecorView(), "dancing on the pier"));
    }
}
