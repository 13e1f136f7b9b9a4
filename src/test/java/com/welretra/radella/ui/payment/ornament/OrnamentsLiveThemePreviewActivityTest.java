/*
 * Starts OrnamentsLiveThemePreviewActivity with a urlImage extra naming a file that does not
 * exist. It checks that the theme ImageView still holds a drawable and that a tap on the content
 * view finishes the activity. ARouter is initialised on the application before the activity is
 * built.
 */
package com.welretra.radella.ui.payment.ornament;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrnamentsLiveThemePreviewActivityTest {

    @Test
    public void showsTheThemeImageAndClosesOnATap() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.init(app);
        Intent intent = new Intent(app, OrnamentsLiveThemePreviewActivity.class)
                .putExtra("urlImage", "file:///no/such/theme.png");

        OrnamentsLiveThemePreviewActivity activity =
                Robolectric.buildActivity(OrnamentsLiveThemePreviewActivity.class, intent).setup().get();

        ImageView image = activity.findViewById(R.id.theme_image);
        // A drawable is expected even though the path leads to no file.
        assertNotNull(image.getDrawable());
        // A tap anywhere on the content view finishes the preview.
        activity.findViewById(R.id.contentview).performClick();
        assertTrue(activity.isFinishing());
    }
}
