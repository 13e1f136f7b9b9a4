package launcher;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host set-up (a Robolectric plugin, registered in src/test/resources/META-INF/services): points
 * the app at the backend stand-in in every test and run. Before each test's application is created,
 * this starts the stand-in of the test's sandbox (stubs/server's BackendServer as that sandbox loads
 * it; a runner that shares the test JVM's own one gets that one) and sets welretra.backend and
 * welretra.backend.rsa to it, so that the app's network classes, which read them once when they
 * load, never keep the code's fixed hosts nor another sandbox's stand-in.
 */
public class BackendAddress implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Class.forName("stubs.server.BackendServer", true, loader).getMethod("start").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
