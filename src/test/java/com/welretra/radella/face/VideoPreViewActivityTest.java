package com.welretra.radella.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPreViewActivityTest {

    @BeforeClass
    public static void backend() {
        AppTests.backend();
    }

    @Test
    public void confirmingAVideoWithoutMusicKeepsItAsTheOutput() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "recorded.mp4");
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 1, 2, 3, 4};
        Files.write(video.toPath(), bytes);
        File output = new File(dir, "preview_out.mp4");

        ARouter.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreViewActivity.start(caller, video.getPath(), null, 0, output.getPath());
        AppTests.waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(VideoPreViewActivity.REQUEST_CODE_PREVIEW, started.requestCode);
        Intent intent = started.intent;

        VideoPreViewActivity preview = Robolectric.buildActivity(VideoPreViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.cut_music).getVisibility());
        preview.findViewById(R.id.ok).performClick();

        AppTests.waitFor(preview::isFinishing);
        assertEquals(VideoPreViewActivity.RESULT_CODE_DONE, shadowOf(preview).getResultCode());
        assertArrayEquals(bytes, Files.readAllBytes(output.toPath()));
    }
}
