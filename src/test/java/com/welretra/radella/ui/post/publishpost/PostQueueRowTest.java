/*
 * Checks how the post box's adapter delegate renders queued uploads, without the real screen. A
 * plain activity hosts a `RecyclerView` whose `MultiTypeAdapter` knows only the operation
 * delegate. Row taps arrive through the default `EventBus`, which this test object subscribes to
 * between `setUp` and `tearDown`. `row` forces a fixed-size measure and layout so that rows exist
 * to inspect. The tests check image and video rows in the waiting state, and check that a bitrate
 * payload rebinds a row in place.
 */
package com.welretra.radella.ui.post.publishpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.welretra.radella.R;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The post box rows (PostQueueActivity): one row per queued upload, as the screen builds them. */
@RunWith(RobolectricTestRunner.class)
public class PostQueueRowTest {
    /**
     * The list is rebuilt for each test in `setUp`.
     */
    private RecyclerView list;
    private MultiTypeAdapter adapter;
    /**
     * Operations received from the event bus, in arrival order.
     */
    private final List<PostOperation> tapped = new ArrayList<>();

    /**
     * The delegate reports a row tap by posting the row's `PostOperation` on the default bus.
     */
    @Subscribe
    public void onEvent(PostOperation operation) {
        tapped.add(operation);
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MultiTypeAdapter();
        // Only the operation delegate is registered, so every item must be a `PostOperation`.
        adapter.register(new PostOperationAdapterDelegate());
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The default bus is process-wide, so the subscription is paired with `unregister` in
        // `tearDown` to keep it from leaking into other tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Measures and lays out the list at an exact 480 by 1600 size, because rows are bound only
     * during layout. It returns null if the position was not laid out.
     */
    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void waitingUploadsShowTheirContentAndATapReportsTheOperation() {
        // Three image paths, so the row's count text must be `post_image_count` with 3.
        PostOperation images = PostOperation.getImageOperation(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg"), new PublishPostParam());
        // The video path is never read here, because the test only renders the row.
        PostOperation video = PostOperation.getVideoOperation("/missing.mp4", new PublishPostParam());
        adapter.setItems(Arrays.asList(images, video));

        View imageRow = row(0);
        assertEquals(imageRow.getContext().getString(R.string.post_image_count, 3),
                ((TextView) imageRow.findViewById(R.id.content_count)).getText().toString());
        // Image rows hide the video mark, while the video row below shows it.
        assertEquals(View.GONE, imageRow.findViewById(R.id.video_mark).getVisibility());
        // A new operation shows the `post_waiting` status and no error description.
        assertEquals(imageRow.getContext().getString(R.string.post_waiting),
                ((TextView) imageRow.findViewById(R.id.status_view)).getText().toString());
        assertEquals(View.GONE, imageRow.findViewById(R.id.error_desc).getVisibility());

        View videoRow = row(1);
        // A video row leaves the count text empty.
        assertEquals("", ((TextView) videoRow.findViewById(R.id.content_count)).getText().toString());
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.video_mark).getVisibility());

        // Tapping the video row must post exactly that operation, and nothing for the image row.
        videoRow.performClick();
        assertEquals(Collections.singletonList(video), tapped);
    }

    @Test
    public void aBitratePayloadOnlyRefreshesTheBandwidth() {
        PostOperation images = PostOperation.getImageOperation(Collections.singletonList("/a.jpg"), new PublishPostParam());
        adapter.setItems(Collections.singletonList(images));
        View imageRow = row(0);
        TextView status = imageRow.findViewById(R.id.status_view);
        // The status text is overwritten by hand, so a full rebind would be detectable.
        status.setText("kept");

        adapter.notifyItemChanged(0, PostOperation.BITRATE_UPDATE);
        // The same view object at position 0 shows the row was updated in place, not replaced with
        // a new holder.
        assertSame(imageRow, row(0));
        // Images never show a rate, and the status line is left as it was.
        assertEquals(View.GONE, imageRow.findViewById(R.id.bandwidth).getVisibility());
        assertEquals("kept", status.getText().toString());
    }
}
