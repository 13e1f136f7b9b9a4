/*
 * Exercises the music list row providers on their own, inside a MultiTypeAdapter and RecyclerView
 * hosted by a bare Activity, with no server. setUp builds a fresh activity, list and adapter for
 * each test. row() forces a measure and layout so the layout manager binds rows, including after a
 * listener's notifyDataSetChanged. The music() helper builds tracks with predictable titles,
 * durations and urls. The tests cover MusicAdapter's tap-to-select, its "use" button and its
 * player, and MusicChooseVHProvider's url-keyed multi-selection and change reports.
 */
package com.welretra.radella.ui.music;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music lists: tapping a track selects it for "use", and the multi-choose rows keep a selection. */
@RunWith(RobolectricTestRunner.class)
public class MusicListRowsTest {
    /**
     * Host activity, list and adapter are rebuilt by setUp, so no state carries between tests.
     */
    private Activity activity;
    private RecyclerView list;
    private MultiTypeAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MultiTypeAdapter();
        list.setAdapter(adapter);
        // Setting the list as content attaches it to the activity's window.
        activity.setContentView(list);
    }

    private View row(int position) {
        // Each call measures and lays out again at a fixed 480x1600, so rows rebound after
        // notifyDataSetChanged are fresh views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Returns null for a position that is not laid out. The 1600px height holds both rows used
        // here.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The duration is "00:3" plus the id, so id 1 gives "00:31" and id 5 gives "00:35". status is
     * passed straight through, and a true value makes the row unselectable in the first test.
     */
    private static MusicInfo music(long id, String url, boolean status) {
        MusicInfo info = new MusicInfo();
        info.musicid = id;
        info.title = "title " + id;
        info.description = "artist " + id;
        info.duration = "00:3" + id;
        info.musicurl = url;
        info.status = status;
        return info;
    }

    @Test
    public void aTapSelectsATrackForUseAndASecondTapDropsIt() {
        // initPlayer is paired with releasePlayer at the end of the test.
        MusicAdapter rows = new MusicAdapter();
        // As the favourite and original music tabs set it up.
        rows.initPlayer();
        // The two lists record which tracks reached the play and download callbacks.
        List<MusicInfo> played = new ArrayList<>();
        List<MusicInfo> chosen = new ArrayList<>();
        rows.setListener(new MusicAdapter.MusicActionListener() {
            @Override public void onDetailClick(MusicInfo data) { }
            @Override public void onFavoriteClick(MusicInfo data) { }
            // The row's "use" button reports through onDownloadClick.
            @Override public void onDownloadClick(MusicInfo data) { chosen.add(data); }
            // The music screens rebind the list on every play tap.
            @Override public void onPlayClick(MusicInfo data) { played.add(data); adapter.notifyDataSetChanged(); }
        });
        adapter.register(rows);
        // Two tracks are used: one that can be selected, and one whose status is set.
        MusicInfo free = music(1, "http://m/1.mp3", false);
        MusicInfo blocked = music(2, "http://m/2.mp3", true);
        adapter.setItems(Arrays.asList(free, blocked));

        // The first row is read before any tap, when no track is selected.
        View first = row(0);
        assertEquals("title 1", ((TextView) first.findViewById(R.id.music_title)).getText().toString());
        assertEquals("00:31", ((TextView) first.findViewById(R.id.music_duration)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.music_choose).getVisibility());

        // The tap both calls onPlayClick and triggers a rebind, so the row view is fetched again
        // before checking the button.
        first.performClick();
        assertEquals(Arrays.asList(free), played);
        first = row(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.music_choose).getVisibility());
        assertEquals(activity.getString(R.string.music_use), ((TextView) first.findViewById(R.id.music_choose)).getText().toString());
        // The "use" button hands the selected track to onDownloadClick.
        first.findViewById(R.id.music_choose).performClick();
        assertEquals(Arrays.asList(free), chosen);

        // A track with status set cannot be selected at all.
        row(1).performClick();
        // The count stays at one, which shows the tap on the track with status set never reached
        // onPlayClick.
        assertEquals(1, played.size());

        // Tapping the selected row again clears the selection, and the rebound row hides the
        // button.
        row(0).performClick();
        assertEquals(View.GONE, row(0).findViewById(R.id.music_choose).getVisibility());
        rows.releasePlayer();
    }

    @Test
    public void aTappedTrackPlaysOnTheScreensNewPlayer() {
        // Registers a 30000 ms duration and a zero preparation delay for this url, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m/5.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Each player created during the test is recorded, so the wait can check the first one.
        List<MediaPlayer> players = new ArrayList<>();
        // as on a device, a call that the player's state does not allow throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // ASSERT makes any call that the player's state does not allow fail the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        MusicAdapter rows = new MusicAdapter();
        rows.initPlayer();
        rows.setListener(new MusicAdapter.MusicActionListener() {
            @Override public void onDetailClick(MusicInfo data) { }
            @Override public void onFavoriteClick(MusicInfo data) { }
            @Override public void onDownloadClick(MusicInfo data) { }
            @Override public void onPlayClick(MusicInfo data) { adapter.notifyDataSetChanged(); }
        });
        adapter.register(rows);
        adapter.setItems(Arrays.asList(music(5, "http://m/5.mp3", false)));

        row(0).performClick();
        // Playback starts asynchronously after the tap, so the test polls until the first created
        // player reports playing.
        FeedTestSupport.waitFor(() -> players.get(0).isPlaying());
        rows.releasePlayer();
    }

    @Test
    public void multiChooseKeepsOneEntryPerUrlAndReportsEveryChange() {
        // The preselected track is a different object from the list's url-1 track, so selection
        // must match by url.
        MusicInfo preselected = music(1, "http://m/1.mp3", false);
        // The provider posts to this LiveData when the selection changes.
        MutableLiveData<Boolean> changed = new MutableLiveData<>();
        MusicChooseVHProvider rows = new MusicChooseVHProvider(Arrays.asList(preselected), changed);
        adapter.register(rows);
        // The server list carries other objects for the same songs.
        adapter.setItems(Arrays.asList(music(1, "http://m/1.mp3", false), music(3, "http://m/3.mp3", false)));

        View first = row(0);
        View check = first.findViewById(R.id.checkbox);
        // The row's checkbox shows as selected because its url matches a preselected entry.
        assertEquals(true, check.isSelected());

        // Tapping the url-3 row adds it, which brings the selection to two and sets the change
        // flag to TRUE.
        row(1).performClick();
        assertEquals(2, rows.getSelectMusics().size());
        assertEquals(Boolean.TRUE, changed.getValue());

        // Unchecking matches by url, so the preselected object is the one removed.
        check.performClick();
        // Unchecking url 1 leaves one entry, and it is the url-3 track.
        assertEquals(1, rows.getSelectMusics().size());
        assertEquals("http://m/3.mp3", rows.getSelectMusics().get(0).musicurl);
    }
}
