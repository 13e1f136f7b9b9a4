/*
 * Runs ApiService2 and FileApi calls against the local test server in KitTestSupport.SERVER, after
 * signing in before each test through SignedInApi. The logout test seeds a token into the server's
 * store and logs it out. It then repeats the logout to see how an error status reaches an
 * ApiCallback and the rx 1 wrapper. The upload test posts a multipart image and fetches the URL
 * the reply returns. The store is read and written only inside blocks synchronized on it.
 */
package com.welretra.radella.model.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytavik.accountkit.KitTestSupport;
import com.welretra.radella.model.ApiCallback;

import java.util.concurrent.atomic.AtomicReference;

import app.network.api.SignedInApi;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other version's API over the app's session client, against the backend stand-in's v2 routes. */
@RunWith(RobolectricTestRunner.class)
public class ApiService2Test {
    @Before
    public void signIn() {
        SignedInApi.signIn();
    }

    @Test
    public void logoutEndsTheTokenAndAnErrorStatusReachesTheCallback() throws Exception {
        synchronized (KitTestSupport.SERVER.store) {
            KitTestSupport.SERVER.store.tokens.put("old-token", 1L);
        }

        // execute runs the call synchronously on the test thread, and isSuccessful means a 2xx
        // status.
        assertTrue(ApiService2.getInstance().logout("old-token").execute().isSuccessful());
        synchronized (KitTestSupport.SERVER.store) {
            // The server's store must no longer hold the token once the first logout succeeded.
            assertFalse(KitTestSupport.SERVER.store.tokens.containsKey("old-token"));
        }

        // a second logout of the same token: the server's error status is the callback's failure
        AtomicReference<String> failure = new AtomicReference<>();
        // The callback reports through an AtomicReference. onSuccess also writes a value, so a
        // wrong outcome ends the wait as well and then fails the assertion.
        ApiService2.getInstance().logout("old-token").enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                failure.set("success");
            }

            @Override
            public void onFailure(String message) {
                failure.set(message);
            }
        });
        // await polls until the callback has written something. Without it the assertion would run
        // before the call completes.
        SignedInApi.await(() -> failure.get() != null);
        assertEquals("404 Not Found", failure.get());

        // the same error through the rx 1 form
        try {
            // toBlocking().first() turns the Observable's error into a thrown RuntimeException,
            // and the HTTP status message is read from its cause.
            ApiService2.rx(ApiService2.getInstance().logout("old-token")).toBlocking().first();
            fail("no error");
        } catch (RuntimeException e) {
            assertEquals("404 Not Found", e.getCause().getMessage());
        }
    }

    @Test
    public void uploadedImageIsServedAtTheUrlTheReplyNames() throws Exception {
        // Only the round-trip comparison at the end depends on these bytes.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "avatar.png",
                RequestBody.create(MediaType.parse("image/png"), image));

        // The reply body is the plain URL text of the stored file.
        String url = FileApi.getInstance().uploadImage(part).execute().body().string();

        // The message argument prints the URL when the check fails. The URL must point under the
        // server's /files/ path.
        assertTrue(url, url.startsWith(KitTestSupport.SERVER.baseUrl() + "/files/"));
        // A new OkHttpClient without the app's session fetches the file, so the URL is served
        // without those credentials. try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(image, response.body().bytes());
        }
    }
}
