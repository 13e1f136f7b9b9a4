/*
 * Checks the guide's one-time flag and its close behaviour in a single pass. With fresh app
 * storage, shouldShowGuide is true; creating the activity turns it false; and one ACTION_DOWN on
 * the guide image finishes the activity. The order of steps matters, because the first assertion
 * holds only before the activity has been created in this test's application.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The post browser's one-time guide: shown until it has been opened once, closed by a touch. */
@RunWith(RobolectricTestRunner.class)
public class PostBrowserGuideActivityTest {

    @Test
    public void openingTheGuideMarksItSeenAndATouchClosesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts each test with a fresh application, so the guide has not been seen
        // yet.
        assertTrue(PostBrowserGuideActivity.shouldShowGuide(context));

        // The intent PostBrowserActivity builds for the guide.
        ActivityController<PostBrowserGuideActivity> controller = Robolectric.buildActivity(
                PostBrowserGuideActivity.class, new Intent(context, PostBrowserGuideActivity.class)).setup();
        PostBrowserGuideActivity guide = controller.get();
        assertFalse(PostBrowserGuideActivity.shouldShowGuide(context));

        View image = guide.findViewById(R.id.image);
        long now = SystemClock.uptimeMillis();
        // Only a down event is dispatched, with no matching up, so the test passes only if the
        // guide closes on touch-down.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(guide.isFinishing());
    }
}
