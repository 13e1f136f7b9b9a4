package launcher;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host set-up (a Robolectric plugin, registered in src/test/resources/META-INF/services): what a new
 * process starts empty, where Robolectric creates each test's application in one JVM and never
 * destroys the earlier test's screens. Before each application is created this empties androidx
 * FileProvider's cached paths (built from the earlier application's data directories), the channels
 * of the process's Agora engines and the listeners of the IM client (both stand-ins of stubs/android:
 * the earlier screens' listeners would still answer this test's calls and messages), lets the app's
 * IM kit initialize again for the new application, and forgets lifecycle's AndroidViewModelFactory
 * (which holds the earlier application), the app's first LocaleManager2 (the process's system
 * locale), its FaceChatManager (the call in progress), its PostPublishManager (the queue of posts
 * being published, on the earlier application), the current Agora engine and the last tap of the
 * double-tap guards (FastClickUtils, AppUtils: the clock starts again with each test).
 */
public class ProcessStatics implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            clear(field(type("androidx.core.content.FileProvider"), "sCache").get(null));
            Class<?> engine = type("io.agora.rtc.RtcEngine");
            synchronized (engine) {
                clear(field(engine, "channels").get(null));
                field(engine, "current").set(null, null);
            }
            Class<?> client = type("com.hyphenate.chat.EMClient");
            Object im = client.getMethod("getInstance").invoke(null);
            clear(field(client, "connectionListeners").get(im));
            for (String name : new String[]{"chatManager", "groupManager", "chatroomManager", "callManager"}) {
                Object manager = field(client, name).get(im);
                clear(field(manager.getClass(), "listeners").get(manager));
            }
            Class<?> kit = type("com.welretra.radella.im.easeui.EaseUiManager");
            field(kit, "initialized").setBoolean(kit.getMethod("getInstance").invoke(null), false);
            field(type("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory"), "sInstance").set(null, null);
            field(type("app.locale.LocaleManager2"), "instance").set(null, null);
            field(type("com.welretra.radella.im.facechat.FaceChatManager"), "instance").set(null, null);
            field(type("com.welretra.radella.background.PostPublishManager"), "instance").set(null, null);
            field(type("com.welretra.radella.im.utils.FastClickUtils"), "lastClickTime").setLong(null, 0);
            field(type("com.welretra.radella.utils.AppUtils"), "lastClickTime").setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Object mapOrList) {
        synchronized (mapOrList) {
            if (mapOrList instanceof Map) {
                ((Map<?, ?>) mapOrList).clear();
            } else {
                ((Collection<?>) mapOrList).clear();
            }
        }
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
