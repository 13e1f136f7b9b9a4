/*
 * Runs the background post queue end to end under Robolectric. Each test builds a PostOperation
 * from local files and a PublishPostParam, appends it to the PostPublishManager singleton, then
 * polls the operation's process state until it reaches finish or fail. A success is checked
 * against the server by fetching the signed-in user's own posts, or by reading the operation's
 * compressed path list. A failure is checked by the operation staying in the queue. The manager is
 * shared by all tests, so each test waits for its own operation to leave the queue rather than for
 * the queue to empty.
 */
package com.welretra.radella.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.protocol.model.UserMainPostPageParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.AppTests;
import com.welretra.radella.WelretraActivity;

import core.infra.app.AppComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostPublishManagerTest {
    /**
     * The Robolectric application; its cache directory holds the media files each test writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test in a fixed order: permissions, then the main activity, whose setup
     * signs a guest in. waitForSignIn blocks until the user id used by the post fetch below
     * exists.
     */
    @Before
    public void signIn() throws Exception {
        AppTests.grantPermissions();
        // the main screen signs a guest in and starts the background uploads
        Robolectric.buildActivity(WelretraActivity.class).setup();
        AppTests.waitForSignIn();
    }

    /**
     * Type 1 is the value the image tests use; the video test overwrites it with 2.
     */
    private static PublishPostParam param(String text) {
        PublishPostParam param = new PublishPostParam();
        param.type = 1;
        param.content = text;
        return param;
    }

    @Test
    public void aQueuedImagePostIsCompressedUploadedAndPublished() throws Exception {
        File image = new File(app.getCacheDir(), "queued.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 64x48 PNG is written so the image step has a decodable file to compress.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PostOperation operation = PostOperation.getImageOperation(Collections.singletonList(image.getPath()), param("queued post"));
        PostPublishManager.getInstance().append(operation);
        // Waits on the operation's own state flag instead of a fixed delay.
        AppTests.waitFor(() -> operation.getProcessState() == PostOperation.STATE_FINISH);
        // other tests' operations may still stand in the queue
        AppTests.waitFor(() -> !PostPublishManager.getInstance().getOperations().contains(operation));

        // Asks for 20 of the user's posts; the assertion expects the list to start with the post
        // just published.
        UserMainPostPageParam page = new UserMainPostPageParam();
        page.userid = UserSessionManager.getInstance(app).getUserId();
        page.pagesize = 20;
        List<Post> posts = ((AppComponent) app).apiService().fetchUserMainPosts(page).blockingFirst().getData().list;
        assertEquals("queued post", posts.get(0).content);
    }

    @Test
    public void aQueuedVideoPostUploadsItsCompressedCopy() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        // The source video is 200 * 1024 = 204,800 zero bytes.
        Files.write(video.toPath(), new byte[200 * 1024]);
        PublishPostParam param = param("queued video");
        param.type = 2;
        PostOperation operation = PostOperation.getVideoOperation(video.getPath(), param);
        PostPublishManager.getInstance().append(operation);
        AppTests.waitFor(() -> operation.getProcessState() == PostOperation.STATE_FINISH);
        AppTests.waitFor(() -> !PostPublishManager.getInstance().getOperations().contains(operation));
        // the compressor's output in the operation's cache (cleared once published), not the source, was uploaded
        assertTrue(operation.compressedContentList.get(0).endsWith("/PostCache/" + operation.uuid + "/clip.mp4"));
    }

    @Test
    public void aMissingImageFailsTheOperationAndKeepsItForRetry() {
        // gone.png is never written, so processing this operation cannot find its image.
        PostOperation operation = PostOperation.getImageOperation(
                Collections.singletonList(new File(app.getCacheDir(), "gone.png").getPath()), param("lost"));
        PostPublishManager.getInstance().append(operation);
        AppTests.waitFor(() -> operation.getProcessState() == PostOperation.STATE_FAIL);
        // A failed operation stays in the queue so it can be retried; deleting it and waiting for
        // its removal keeps the shared queue clear for later tests.
        assertTrue(PostPublishManager.getInstance().getOperations().contains(operation));
        PostPublishManager.getInstance().delete(operation);
        AppTests.waitFor(() -> !PostPublishManager.getInstance().getOperations().contains(operation));
    }
}
