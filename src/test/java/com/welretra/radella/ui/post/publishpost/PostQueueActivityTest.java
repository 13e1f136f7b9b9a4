package com.welretra.radella.ui.post.publishpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.welretra.radella.R;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.recyclerview.MNRecyclerView;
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
        PostOperation failed = PostOperation.getImageOperation(Collections.singletonList(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed5-missing.png").getPath()), new PublishPostParam());
        PostPublishManager.getInstance().append(failed);
        try {
            FeedTestSupport.waitFor(() -> failed.getProcessState() == 2);
            // the route /post/postqueue, which the floating button navigates to
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostQueueActivity.class);
            PostQueueActivity box = Robolectric.buildActivity(PostQueueActivity.class, intent).setup().get();
            RecyclerView list = ((MNRecyclerView) box.findViewById(R.id.recyclerView)).getInternalRecyclerView();
            FeedTestSupport.waitFor(() -> list.getChildCount() > 0);
            list.getChildAt(list.getChildCount() - 1).performClick();
            FeedTestSupport.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

            PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View content = menu.getContentView();
            assertEquals(View.VISIBLE, content.findViewById(R.id.retry).getVisibility());
            content.findViewById(R.id.delete).performClick();
            FeedTestSupport.waitFor(() -> !PostPublishManager.getInstance().getOperations().contains(failed));
            assertFalse(menu.isShowing());
        } finally {
            PostPublishManager.getInstance().delete(failed);
        }
    }
}
