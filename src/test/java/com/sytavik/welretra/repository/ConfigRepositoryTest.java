/*
 * Tests ConfigRepository's two read paths on the shared application instance. fetchCommonConfig
 * only reads what is cached and fails while nothing is stored. getCommonConfig asks the server,
 * stores the reply and records the file server address. After that, fetchCommonConfig serves the
 * cached config without going to the server.
 */
package com.sytavik.welretra.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AppConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryTest {

    @Test
    public void configIsFetchedWhenNothingIsCachedThenServedFromTheCache() {
        ConfigRepository config = ConfigRepository.getInstance(RuntimeEnvironment.getApplication());
        // the cache alone has nothing yet
        config.fetchCommonConfig().test().awaitDone(5, TimeUnit.SECONDS).assertError(IllegalAccessError.class);
        assertEquals("", config.getCachedFileServerIp());

        // await comes from UserSessionManagerTest. It waits for the first value or error, fails on
        // an error, idles the main looper and returns the first value.
        MResponse<AppConfig.Config> fetched = UserSessionManagerTest.await(config.getCommonConfig());

        assertEquals(0, fetched.getCode());
        // The help URL in the reply is expected to be built on the test server's base URL.
        assertEquals(KitTestSupport.SERVER.baseUrl() + "/help", fetched.getData().helpurl);
        // the file server address is kept with a trailing slash
        assertEquals(KitTestSupport.SERVER.baseUrl() + "/", config.getCachedFileServerIp());
        MResponse<AppConfig.Config> cached = UserSessionManagerTest.await(config.fetchCommonConfig());
        assertEquals(0, cached.getCode());
        // The cached copy keeps commonconfig as well as the code, so the whole reply was stored
        // and not only the address.
        assertNotNull(cached.getData().commonconfig);
    }
}
