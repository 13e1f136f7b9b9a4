/*
 * Binds an ImageRow for a sent image message whose file is deleted before the bind, then checks
 * the image view's layout size against a value the test works out itself. That value is 35% of the
 * screen width for the width, and the default portrait bitmap's aspect ratio for the height. The
 * progress bar must also be gone.
 */
package com.welretra.radella.im.chatrow;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A sent picture that is gone shows the default art, sized to 35% of the screen width at its own aspect ratio. */
@RunWith(RobolectricTestRunner.class)
public class ImageRowTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private View bind(EMMessage message) {
        ImageRow row = new ImageRow(context);
        View view = row.createView(message.direct());
        row.bindView(message, view);
        return view;
    }

    @Test
    public void aMissingSentPictureShowsTheDefaultScaledToTheScreen() throws Exception {
        // The file has to exist when createImageSendMessage runs. Its 8 zero bytes are not a real
        // picture, and it is deleted right after, so the bind finds no picture.
        File picture = new File(context.getCacheDir(), "gone.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[8]);
        }
        EMMessage message = EMMessage.createImageSendMessage(picture.getAbsolutePath(), false, "42");
        picture.delete();

        View view = bind(message);

        View image = view.findViewById(ImResources.IdResources.image);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        Bitmap art = BitmapFactory.decodeResource(context.getResources(), ImResources.Drawables.im_default_portrait);
        // Example: on a 1080-pixel-wide screen the width is 378.0; for a 100 by 120 bitmap the
        // scale is 3.78, and the height is (int)(120 * 3.78) = 453.
        float width = (float) (0.35 * ScreenUtils.getScreenWidth(context));
        // Both expected values are truncated with an int cast, so the row's sizes are expected to
        // be truncated the same way.
        assertEquals((int) width, params.width);
        assertEquals((int) (art.getHeight() * (width / art.getWidth())), params.height);
        assertEquals(View.GONE, view.findViewById(ImResources.IdResources.imageprogressbar).getVisibility());
    }
}
