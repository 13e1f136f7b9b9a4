/*
 * Checks that NetStateRegistry, bound to a lifecycle owner, turns connectivity broadcasts into
 * EventBus posts only when the network comes back. The test registers a Screen on the default
 * EventBus and drives the network state through the ConnectivityManager shadow and a
 * CONNECTIVITY_CHANGE broadcast. It then counts the two event types the Screen receives.
 */
package com.sytavik.welretra.lib.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.event.ConnectivityEvent;
import com.welretra.radella.model.bean.NetChangeBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class NetStateRegistryTest {

    /**
     * A lifecycle owner and EventBus subscriber in one: it counts ConnectivityEvent posts, and
     * NetChangeBean posts that report a connection.
     */
    public static class Screen implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        int reconnects;
        int netChanges;

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Subscribe
        public void onEvent(ConnectivityEvent event) {
            reconnects++;
        }

        @Subscribe
        public void onEvent(NetChangeBean event) {
            if (event.isConnection()) {
                netChanges++;
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the active network, where null means offline, broadcasts the change, and drains the
     * main looper so receivers and posts finish before any assertion.
     */
    private void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(manager).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsOnceEachTimeTheNetworkComesBack() {
        Screen screen = new Screen();
        EventBus.getDefault().register(screen);
        // The network is down before the registry is created, so the registry's first known state
        // is offline.
        network(false);
        new NetStateRegistry(app, screen);
        screen.lifecycle.setCurrentState(Lifecycle.State.RESUMED);

        network(true);
        // A second connected broadcast with no loss in between does not post again.
        network(true);
        assertEquals(1, screen.reconnects);

        network(false);
        network(true);
        assertEquals(2, screen.reconnects);
        // The connected NetChangeBean is also counted once per return, two in all.
        assertEquals(2, screen.netChanges);
        // Unregistered because the default EventBus outlives the test.
        EventBus.getDefault().unregister(screen);
    }
}
