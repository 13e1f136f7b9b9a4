/*
 * Runs UrlImageView against the test file host in KitTestSupport.SERVER. A PNG is uploaded, the
 * view is given the short path the host returns, and an UrlImageViewErrorListener records the
 * outcome, which the test waits for by draining the main looper. A success arrives as a call with
 * a null error, the host base plus the path as the full URL, and the path itself. A missing file
 * arrives with an error. A second test draws the view over a recycled bitmap and reads the colour
 * it paints.
 */
package com.welretra.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonParser;
import com.sytavik.accountkit.KitTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.net.converter.HttpClients;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** UrlImageView loads a picture from the file host by its short path and reports the outcome. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class UrlImageViewTest {
    /**
     * Base URL of the test host. Full URLs are expected to be this plus the short path, e.g. BASE
     * + "/files/3.png".
     */
    private static final String BASE = KitTestSupport.SERVER.baseUrl();

    /** Puts a small PNG on the file host and answers its short path, e.g. /files/3.png. */
    private static String uploadPng() throws Exception {
        // An 8 by 8 RGB image is encoded as PNG in memory; it is all black, since its pixels start
        // at zero.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .build();
        Request request = new Request.Builder().url(BASE + "/upload").post(body).build();
        // try-with-resources closes the response. The path is read from data.imagepath in its JSON
        // body.
        try (Response response = HttpClients.getShortClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("imagepath").getAsString();
        }
    }

    /**
     * Records each onLoadFailed call as error, fullUrl and realUrl. As the first test shows, the
     * listener is also called on success, with a null error.
     */
    private static class Outcome implements UrlImageView.UrlImageViewErrorListener {
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public void onLoadFailed(Exception error, String fullUrl, String realUrl) {
            calls.add(new Object[]{error, fullUrl, realUrl});
        }

        /**
         * Runs the main looper and sleeps 10 ms between checks, for up to 1000 rounds, about ten
         * seconds, so that work posted to the main looper can run. If nothing arrives,
         * calls.get(0) throws IndexOutOfBoundsException and the test fails.
         */
        Object[] await() throws InterruptedException {
            for (int i = 0; i < 1000 && calls.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return calls.get(0);
        }
    }

    /**
     * Gives the view a 40 by 40 size inside a content root and idles the looper so it is laid out
     * before any load. glideConfig is then built from this same activity.
     */
    private UrlImageView showView(Activity activity) {
        UrlImageView view = new UrlImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new ViewGroup.LayoutParams(40, 40));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        view.glideConfig = UrlImageView.GlideConfig.forActivity(activity);
        return view;
    }

    @Test
    public void shortPathLoadsFromTheFileHostAndAMissingOneReportsTheError() throws Exception {
        String path = uploadPng();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UrlImageView view = showView(activity);
        Outcome loaded = new Outcome();
        view.setDelegate(loaded);
        view.setStringUrl(path);
        Object[] call = loaded.await();

        // Success: no error, fullUrl is BASE plus the path, and realUrl is the path as given.
        assertNull(call[0]);
        assertEquals(BASE + path, call[1]);
        assertEquals(path, call[2]);
        assertEquals(BASE + path, view.getFullStringUrl());
        assertNotNull(view.getDrawable());

        UrlImageView other = showView(activity);
        Outcome failed = new Outcome();
        other.setDelegate(failed);
        other.setStringUrl("/files/none.png");
        call = failed.await();

        // A path the host does not have still yields a full URL built the same way, this time with
        // an error.
        assertNotNull(call[0]);
        assertEquals(BASE + "/files/none.png", call[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecycledBitmapCountsAsNoPictureSoTheOverlayShows() {
        UrlImageView view = showView(Robolectric.buildActivity(Activity.class).setup().get());
        Bitmap recycled = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        // A recycled bitmap can't be drawn, so the view must treat it as having no picture.
        view.setImageBitmap(recycled);

        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The top-left pixel must be the opaque gray 0xffe1e1e1, the colour painted where there is
        // no picture.
        assertEquals(0xffe1e1e1, shot.getPixel(0, 0));
    }
}
