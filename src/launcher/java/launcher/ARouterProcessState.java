package launcher;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host set-up (a Robolectric plugin, registered in src/test/resources/META-INF/services): on a
 * device each application starts in a process of its own; Robolectric creates a new application for
 * each test in one JVM. ARouter keeps its process state (whether it was initialized, with which
 * application, its loaded tables, providers and interceptors) in static fields, so before each
 * application is created this sets that state back to a new process's: the app's ARouter.init then
 * runs for the new application.
 */
public class ARouterProcessState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            setFalse(loader, "com.alibaba.android.arouter.launcher.ARouter", "hasInit");
            setFalse(loader, "com.alibaba.android.arouter.launcher._ARouter", "hasInit");
            setFalse(loader, "com.alibaba.android.arouter.core.InterceptorServiceImpl", "interceptorHasInit");
            java.lang.reflect.Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse", true, loader)
                    .getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setFalse(ClassLoader loader, String type, String name) throws ReflectiveOperationException {
        Field field = Class.forName(type, true, loader).getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, false);
    }
}
