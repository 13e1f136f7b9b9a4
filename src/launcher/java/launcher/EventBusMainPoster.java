package launcher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host set-up (a Robolectric plugin, registered in src/test/resources/META-INF/services): EventBus's
 * default bus lives on from test to test in one JVM, and its main-thread poster marks itself busy
 * while its message waits on the main looper. Robolectric empties that looper at the end of each
 * test, so a message it drops would leave the poster busy for good and no later event posted off
 * the main thread would reach a main-thread subscriber. Before each test's application is created
 * this drops the previous test's undelivered events and marks the poster idle, as in a new process.
 */
public class EventBusMainPoster implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> busType = Class.forName("org.greenrobot.eventbus.EventBus", true, loader);
            Object bus = field(busType, "defaultInstance").get(null);
            if (bus == null) {
                return;
            }
            Object poster = field(busType, "mainThreadPoster").get(bus);
            Class<?> posterType = Class.forName("org.greenrobot.eventbus.HandlerPoster", true, loader);
            if (!posterType.isInstance(poster)) {
                return;
            }
            synchronized (poster) {
                Object queue = field(posterType, "queue").get(poster);
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                }
                field(posterType, "handlerActive").setBoolean(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
