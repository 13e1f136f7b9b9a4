/*
 * Drives the music chooser against the app's in-process server store in two Robolectric tests.
 * music() seeds a track and its file bytes into the store. open() builds the chooser. page() finds
 * a tab's fragment view by class, and row() finds the list row that shows a title. Each test seeds
 * the store under its lock, opens the chooser, waits for the server's list to bind, and then
 * clicks through a row. The first test picks a favourite track, which comes back downloaded in the
 * result intent. The second stars a track on the original tab and checks that the store records it
 * as a favourite.
 */
package com.welretra.radella.ui.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.Store;

/** The music chooser (the video editor's music button): its original and favourite tabs. */
@RunWith(ImAppRunner.class)
public class MusicChooseActivityTest {

    @Test
    public void aFavouriteTrackIsDownloadedAndHandedBackToTheCaller() throws Exception {
        // signIn returns the signed-in user's store record, so adding to its favoriteMusic set is
        // what makes the favourite tab's request return the track.
        Store.User me = FeedTestSupport.signIn();
        // These exact bytes are what the store serves at the track's url, and the last assertion
        // compares the downloaded file against them.
        byte[] sound = "feed5 tide sound".getBytes(StandardCharsets.UTF_8);
        Store.Music music = music("feed5 tide song", sound);
        // Every store access in this class holds the store's monitor for as long as it reads or
        // writes.
        synchronized (FeedTestSupport.server().store) {
            me.favoriteMusic.add(music.id);
        }
        // the device's storage, where the track is saved
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MusicChooseActivity chooser = open();
        ((TabLayout) chooser.findViewById(R.id.tabs)).getTabAt(1).select();
        View page = page(chooser, FavoriteMusicFragment.class);

        // a tap selects the track, whose "use" button downloads it and hands it back
        FeedTestSupport.waitFor(() -> row(page, "feed5 tide song") != null);
        row(page, "feed5 tide song").performClick();
        // The "use" button is hidden until the tap has selected the row and the list has rebound.
        FeedTestSupport.waitFor(() -> row(page, "feed5 tide song").findViewById(R.id.music_choose).isShown());
        row(page, "feed5 tide song").findViewById(R.id.music_choose).performClick();
        // The chooser finishes only after the download has ended, so the result can be read only
        // after this wait.
        FeedTestSupport.waitFor(chooser::isFinishing);

        // The result code is the chooser's pick-music request code, not RESULT_OK.
        assertEquals(MusicChooseActivity.REQUEST_CODE_PICK_MUSIC, Shadows.shadowOf(chooser).getResultCode());
        MusicInfo picked = Shadows.shadowOf(chooser).getResultIntent().getParcelableExtra(MusicChooseActivity.MUSIC_DOWNLOAD_KEY);
        assertEquals(music.id, picked.musicid);
        // The path in the returned MusicInfo must name a real file whose content matches the
        // stored sound byte for byte.
        assertArrayEquals(sound, java.nio.file.Files.readAllBytes(new java.io.File(picked.downloadPath).toPath()));
    }

    @Test
    public void theOriginalTabListsTheMostUsedTrackAndItsStarMakesItAFavourite() {
        Store.User me = FeedTestSupport.signIn();
        // A single byte is enough because this test never downloads or plays the track.
        Store.Music music = music("feed5 pier song", new byte[]{1});
        // Five seeded posts all point at the one track, so its use count is 5.
        synchronized (FeedTestSupport.server().store) {
            // the most used soundtrack comes first
            for (int i = 0; i < 5; i++) FeedTestSupport.seedPost("feed5 pier dance " + i).musicId = music.id;
        }
        MusicChooseActivity chooser = open();
        // No tab is selected first, so the original page here is the one the chooser opens on.
        View page = page(chooser, MusicOriginalFragment.class);
        FeedTestSupport.waitFor(() -> row(page, "feed5 pier song") != null);
        row(page, "feed5 pier song").findViewById(R.id.music_favorite).performClick();
        // The star's request reaches the store asynchronously, so the check polls, and it holds
        // the lock on each read.
        FeedTestSupport.waitFor(() -> {
            synchronized (FeedTestSupport.server().store) {
                return me.favoriteMusic.contains(music.id);
            }
        });
    }

    /**
     * Gives the track a fresh id, an owner made by newUser(0), and a url built from the id, so id
     * 42 gives "/files/music-42.mp3". The bytes are stored under that same url, and that is what a
     * download of the track fetches.
     */
    private static Store.Music music(String title, byte[] sound) {
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            Store.Music music = new Store.Music();
            music.id = store.id();
            music.userId = store.newUser(0).id;
            music.title = title;
            music.url = "/files/music-" + music.id + ".mp3";
            store.files.put(music.url, sound);
            store.music.put(music.id, music);
            return music;
        }
    }

    /** The chooser as its route opens it (no extras). */
    private static MusicChooseActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicChooseActivity.class);
        // setup() runs the lifecycle through resume and visible, so the views and tab fragments
        // exist when this returns.
        return Robolectric.buildActivity(MusicChooseActivity.class, intent).setup().get();
    }

    /**
     * Returns the view of the first fragment of the given class. It fails the test when the
     * manager holds no such fragment, and the view may be null if the fragment has none yet.
     */
    private static View page(MusicChooseActivity chooser, Class<?> type) {
        for (Fragment f : chooser.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    /** The list row (a RecyclerView child) under root that shows the text, or null. */
    private static View row(View root, String text) {
        // Depth-first search. On a TextView whose text equals the title, it climbs parents until
        // the next parent is a RecyclerView. For example, a title inside a LinearLayout row yields
        // that LinearLayout.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            // A matching text with no RecyclerView above it yields null, so the search goes on
            // with the next sibling.
            return v.getParent() instanceof RecyclerView ? v : null;
        }
        // Children are searched in order, and the first match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // A leaf view that is not the wanted text ends this branch empty.
        return null;
    }
}
