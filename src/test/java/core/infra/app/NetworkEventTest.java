/*
 * Drives NetStateRegistry with Robolectric's ConnectivityManager shadow and a hand-made lifecycle,
 * and checks what reaches EventBus subscribers of NetworkEvent. The network starts lost and the
 * owner is resumed. The active network then becomes a connected mobile one, and the
 * connectivity-change broadcast is sent twice. Exactly one event, with connected true, must
 * arrive. NetworkStatus is checked against the same shadowed state.
 */
package core.infra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.sytavik.welretra.lib.event.NetStateRegistry;

import java.util.ArrayList;
import java.util.List;

import core.infra.app.event.NetworkEvent;
import core.infra.app.util.NetworkStatus;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The connectivity watcher's events reach the screens that listen for NetworkEvent. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class NetworkEventTest {
    public static class Listener {
        final List<NetworkEvent> events = new ArrayList<>();

        @Subscribe
        public void onNetConnected(NetworkEvent event) {
            events.add(event);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();

    /**
     * The default EventBus is shared by all tests, so the listener is unregistered after each one
     * and later tests can't feed it.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(listener);
    }

    /**
     * Sets the active network the ConnectivityManager shadow reports: connected or disconnected,
     * of the given type, with subtype 0 and marked available.
     */
    private void setNetwork(boolean connected, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void regainingTheNetworkPostsOneEventToNetworkEventSubscribers() {
        EventBus.getDefault().register(listener);
        setNetwork(false, ConnectivityManager.TYPE_WIFI);
        // The one-slot array lets the anonymous owner return a registry created after it, because
        // LifecycleRegistry needs the owner in its constructor.
        LifecycleRegistry[] holder = new LifecycleRegistry[1];
        LifecycleOwner owner = new LifecycleOwner() {
            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return holder[0];
            }
        };
        holder[0] = new LifecycleRegistry(owner);
        NetStateRegistry registry = new NetStateRegistry(context, owner);
        // The owner is resumed after the registry is built. With the network down, no event may be
        // posted yet.
        holder[0].handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertTrue(listener.events.isEmpty());

        setNetwork(true, ConnectivityManager.TYPE_MOBILE);
        // The broadcast is sent twice with the same connected state, and the main looper is idled
        // after each so the receiver runs. Only the change from lost to connected may post an
        // event; the repeat must not.
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.events.size());
        assertTrue(listener.events.get(0).connected);
        assertTrue(NetworkStatus.isConnected(context));
        assertTrue(NetworkStatus.isMobile(context));
        assertFalse(NetworkStatus.isWifi(context));
        // The owner is destroyed at the end, so the registry sees its lifecycle finish.
        holder[0].handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }
}
