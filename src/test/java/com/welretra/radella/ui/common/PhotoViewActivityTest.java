/*
 * Opens PhotoViewActivity from a bare host through its static helpers, openImages for URLs and
 * openImagesById for drawable ids. The started intent is picked up and used to build the viewer.
 * Each test then checks the ViewPager's page count and start page and the dot indicator's
 * visibility, and the first test also checks that tapping a photo finishes the screen.
 */
package com.welretra.radella.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

/** The picture viewer as ChannelActivity and UserPostsActivity open it: pages, dots, a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    @Test
    public void opensAtTheGivenPictureWithDotsAndATapClosesIt() {
        // The test backend's base URL comes from a system property, so the two pictures point at
        // files that server hosts.
        String server = System.getProperty("welretra.backend");
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(server + "/files/a.jpg", server + "/files/b.jpg"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewActivity.openImages(host, urls, 1);
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        ActivityController<PhotoViewActivity> controller = Robolectric.buildActivity(PhotoViewActivity.class, opened).setup();
        PhotoViewActivity activity = controller.get();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 was passed, so the pager opens on the second of the two pages, and two pages
        // means the dots are shown.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoview_indicator).getVisibility());

        // ViewPager keeps the pages next to the current one, so page 0 is still a child while page
        // 1 is shown. Its tap listener is invoked directly, at coordinates (1, 1).
        PhotoView photo = pager.getChildAt(0).findViewById(R.id.photo_drawee_view);
        photo.getOnViewTapListener().onViewTap(photo, 1f, 1f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSinglePictureHasNoDotsAndAnIndexPastTheEndShowsTheFirst() {
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(R.drawable.default_head_icon));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 3 with a single picture is past the end. The viewer falls back to page 0, and with
        // only one page it hides the indicator.
        PhotoViewActivity.openImagesById(host, ids, 3);
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, opened).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.photoview_indicator).getVisibility());
    }
}
