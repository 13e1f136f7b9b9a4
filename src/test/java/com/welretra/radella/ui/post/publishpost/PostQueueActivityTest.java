/*
 * Checks the post box for an upload that failed. A queued image operation is appended to the
 * shared publish manager, and the test waits for it to reach process state 2. The main screen's
 * floating button then leads to the post box. Tapping the last row must show a popup with retry
 * and delete, and delete must remove the operation from the manager and close the popup. The
 * `finally` block removes the operation either way, because the manager is a process-wide
 * singleton.
 */
package com.welretra.radella.ui.post.publishpost;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.home.ChatRoomTabTest;
import com.welretra.radella.ui.post.FeedTestSupport;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The post box (the floating publish button's screen): a failed upload's row offers retry and delete. */
@RunWith(ImAppRunner.class)
public class PostQueueActivityTest {

    @Test
    public void aFailedUploadsRowOpensItsMenuWhoseDeleteDropsIt() {
        FeedTestSupport.signIn();
        // The operation points at a cache path the test never writes, with default publish
        // parameters.
        PostOperation failed = PostOperation.getImageOperation(Collections.singletonList(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed5-missing.png").getPath()), new PublishPostParam());
        // Appending hands the operation to the singleton manager, which processes it in the
        // background.
        PostPublishManager.getInstance().append(failed);
        try {
            // The screens are built only after the operation reaches process state 2, so the
            // button and row reflect that state from the start.
            FeedTestSupport.waitFor(() -> failed.getProcessState() == 2);
            // the main screen's floating button shows the failure and opens the post box
            WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class).setup().get();
            View fab = main.findViewById(R.id.float_button);
            // The floating button is polled because it becomes visible only once the main screen
            // has read the queue.
            FeedTestSupport.waitFor(() -> fab.getVisibility() == View.VISIBLE);
            fab.performClick();
            // The post box is picked up as the activity the button's click started.
            PostQueueActivity box = ChatRoomTabTest.started(PostQueueActivity.class);
            RecyclerView list = ((MNRecyclerView) box.findViewById(R.id.recyclerView)).getInternalRecyclerView();
            FeedTestSupport.waitFor(() -> list.getChildCount() > 0);
            // The last row is tapped, because `failed` was appended after any operations already
            // queued.
            list.getChildAt(list.getChildCount() - 1).performClick();
            // The row's menu shows as a `PopupWindow`, which Robolectric records on the
            // application's shadow.
            FeedTestSupport.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

            PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View content = menu.getContentView();
            AppTests.assertOnScreen(content.findViewById(R.id.retry));
            AppTests.assertOnScreen(content.findViewById(R.id.delete));
            content.findViewById(R.id.delete).performClick();
            // Deletion is polled on the manager's list itself, not on the screen.
            FeedTestSupport.waitFor(() -> !PostPublishManager.getInstance().getOperations().contains(failed));
            assertFalse(menu.isShowing());
        } finally {
            PostPublishManager.getInstance().delete(failed);
        }
    }
}
