package com.welretra.radella.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;
import app.locale.UrlHelper;
import com.welretra.uikit.UrlImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The picture viewer a profile's portrait opens: it shows the portrait from the image host, a picture it can't fetch is not saved, and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ImagesActivityTest {
    @Test
    public void thePortraitShowsAndAPictureThatCanNotBeFetchedIsNotSaved() {
        Application app = RuntimeEnvironment.getApplication();
        AppCompatActivity profile = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImagesActivity.launchWithImage(profile, new ImageView(profile), "avatars/none.png");
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ImagesActivity viewer = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        // the pager fills once the shared portrait has moved in
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        UrlImageView page = find(viewer.findViewById(R.id.viewPager));
        assertEquals(UrlHelper.resolveUrl("avatars/none.png"), page.getFullStringUrl());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the page's own gesture detector hands its long press and tap to the viewer
        viewer.onLongClick(page);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.saveimg).performClick();
        ShellTests.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(viewer.getString(R.string.save_photo_failed), ShadowToast.getTextOfLatestToast());

        viewer.onClick(page);
        assertTrue(viewer.isFinishing());
    }

    private static UrlImageView find(View view) {
        if (view instanceof UrlImageView) return (UrlImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                UrlImageView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
