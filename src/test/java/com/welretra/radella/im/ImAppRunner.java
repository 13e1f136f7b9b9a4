package com.welretra.radella.im;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.time.Duration;

import stubs.server.BackendServer;

/**
 * Runs a test on the manifest's application with the backend stand-in started before the app's
 * classes load. The app's URLs are static finals, so these tests get a sandbox of their own (which
 * shares this runner and the stand-in server with the test code; helpers: ImApp), and the address
 * and key of this server are set only while these tests run (other tests keep theirs).
 * <p>
 * The app's statics live on from test to test in this sandbox, and some keep times (the tap guards
 * of FastClickUtils and AppUtils, the picture selector's): Robolectric starts each test's clock
 * again at 100 ms, so such a time lies ahead of the next test's clock and swallows its taps. Here
 * the clock goes on from where the last test left it, as it does in the app's one process.
 */
public class ImAppRunner extends RobolectricTestRunner {
    private static final String[] PROPERTIES = {BackendServer.PROPERTY, BackendServer.RSA_PROPERTY};
    private static final String[] OURS = new String[PROPERTIES.length];
    public static final BackendServer SERVER;
    /** The sandbox clock (uptime, ms) at the end of the last test. */
    private static long clockMillis;
    private Sandbox sandbox;

    static {
        String[] before = read();
        SERVER = BackendServer.start();
        System.arraycopy(read(), 0, OURS, 0, OURS.length);
        write(before);
    }

    public ImAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private static String[] read() {
        String[] values = new String[PROPERTIES.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = System.getProperty(PROPERTIES[i]);
        }
        return values;
    }

    private static void write(String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                System.clearProperty(PROPERTIES[i]);
            } else {
                System.setProperty(PROPERTIES[i], values[i]);
            }
        }
    }

    @Override
    protected Statement classBlock(RunNotifier notifier) {
        Statement tests = super.classBlock(notifier);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                String[] before = read();
                write(OURS);
                try {
                    tests.evaluate();
                } finally {
                    write(before);
                }
            }
        };
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        long behind = clockMillis == 0 ? 0 : clockMillis - uptimeMillis();
        if (behind > 0) {
            sandbox.getRobolectricClassLoader().loadClass("org.robolectric.shadows.ShadowSystemClock")
                    .getMethod("advanceBy", Duration.class).invoke(null, Duration.ofMillis(behind));
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            clockMillis = uptimeMillis();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    private long uptimeMillis() throws ReflectiveOperationException {
        return (Long) sandbox.getRobolectricClassLoader().loadClass("android.os.SystemClock")
                .getMethod("uptimeMillis").invoke(null);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(ImAppRunner.class.getName())
                .doNotAcquirePackage("stubs.server")
                .build();
    }
}
