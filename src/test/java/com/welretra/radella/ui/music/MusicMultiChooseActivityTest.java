/*
 * Opens the several-track chooser with two tracks already chosen by the caller. It checks that its
 * confirm button counts them, and that confirming returns both, in order, under the same extra key
 * with result code 5001.
 */
package com.welretra.radella.ui.music;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The several-track chooser: it opens with the caller's tracks counted on its button and hands them back. */
@RunWith(ImAppRunner.class)
public class MusicMultiChooseActivityTest {

    @Test
    public void theCallersTracksAreCountedAndHandedBack() {
        FeedTestSupport.signIn();
        // Write access to external storage is granted before the chooser is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<MusicInfo> chosen = new ArrayList<>();
        // Ids 1 and 2 give the local paths "/sdcard/Music/feed5-1.mp3" and
        // "/sdcard/Music/feed5-2.mp3".
        for (long id = 1; id <= 2; id++) {
            MusicInfo info = new MusicInfo();
            info.musicid = id;
            info.title = "feed5 local " + id;
            info.musicurl = "/sdcard/Music/feed5-" + id + ".mp3";
            chosen.add(info);
        }
        // The tracks go in under the key the chooser also uses for its result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicMultiChooseActivity.class)
                .putParcelableArrayListExtra(MusicMultiChooseActivity.getSelectedMusicsKey(), chosen);
        MusicMultiChooseActivity chooser = Robolectric.buildActivity(MusicMultiChooseActivity.class, intent).setup().get();
        TextView ok = chooser.findViewById(R.id.ok);
        // The button text is the formatted string with "2", one per track passed in.
        assertEquals(chooser.getString(R.string.music_selected_ok_1, "2"), ok.getText().toString());

        ok.performClick();
        // The result code must be exactly 5001.
        assertEquals(5001, Shadows.shadowOf(chooser).getResultCode());
        List<MusicInfo> back = Shadows.shadowOf(chooser).getResultIntent()
                .getParcelableArrayListExtra(MusicMultiChooseActivity.getSelectedMusicsKey());
        assertEquals(2, back.size());
        // The second entry keeps its local path, so the order and urls survive the round trip.
        assertEquals("/sdcard/Music/feed5-2.mp3", back.get(1).musicurl);
    }
}
