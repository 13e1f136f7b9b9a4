/*
 * Drives one PostOperation through a failure and then a retry. The image path points at a file
 * that does not exist yet, so the first pass ends in the fail state. The test then writes the
 * picture and passes the same object to the manager's retry. The post is confirmed by fetching the
 * user's posts from the server. The picture is written only after the fail state is seen; writing
 * it earlier would let the first pass find it.
 */
package com.welretra.radella.background;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.protocol.model.UserMainPostPageParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.AppTests;
import com.welretra.radella.WelretraActivity;

import core.infra.app.AppComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A failed post waits in the queue; the queue row's retry publishes it once its picture is there. */
@RunWith(RobolectricTestRunner.class)
public class PostRetryTest {
    @Test
    public void aRetriedPostIsPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same sign-in sequence as a per-test setup: permissions, main activity, then waiting
        // for the guest's user id.
        AppTests.grantPermissions();
        Robolectric.buildActivity(WelretraActivity.class).setup();
        AppTests.waitForSignIn();
        // later.png is only named here and is not created yet, so the operation built from it
        // fails.
        File image = new File(app.getCacheDir(), "later.png");
        PublishPostParam param = new PublishPostParam();
        param.type = 1;
        param.content = "published on retry";
        PostOperation operation = PostOperation.getImageOperation(Collections.singletonList(image.getPath()), param);
        PostPublishManager.getInstance().append(operation);
        AppTests.waitFor(() -> operation.getProcessState() == PostOperation.STATE_FAIL);

        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Retrying the same object keeps its state changes visible to the waits below.
        PostPublishManager.getInstance().retry(operation);
        AppTests.waitFor(() -> operation.getProcessState() == PostOperation.STATE_FINISH);
        // the published post leaves the queue (other tests' operations may still stand in it)
        AppTests.waitFor(() -> !PostPublishManager.getInstance().getOperations().contains(operation));

        UserMainPostPageParam page = new UserMainPostPageParam();
        page.userid = UserSessionManager.getInstance(app).getUserId();
        page.pagesize = 20;
        // Expects the first of the 20 fetched posts to be the one published on retry.
        assertEquals("published on retry", ((AppComponent) app).apiService().fetchUserMainPosts(page)
                .blockingFirst().getData().list.get(0).content);
    }
}
