package com.welretra.radella.im;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.BackendServer;

/**
 * Runs a test on the manifest's application with the backend stand-in started before the app's
 * classes load. The app's URLs are static finals, so these tests get a sandbox of their own (which
 * shares this runner and the stand-in server with the test code; helpers: ImApp).
 */
public class ImAppRunner extends RobolectricTestRunner {
    public static final BackendServer SERVER;
    private static final String[] KEYS = {BackendServer.PROPERTY, BackendServer.RSA_PROPERTY};
    private static final String[] OURS = new String[2];

    static {
        // The stand-in's address and key are JVM-wide properties that other tests' server set too:
        // this server's are put in place while these tests run, and the others' are given back.
        String[] before = properties();
        SERVER = BackendServer.start();
        System.arraycopy(properties(), 0, OURS, 0, 2);
        restore(before);
    }

    private static String[] properties() {
        return new String[]{System.getProperty(KEYS[0]), System.getProperty(KEYS[1])};
    }

    private static void restore(String[] values) {
        for (int i = 0; i < KEYS.length; i++) {
            if (values[i] == null) {
                System.clearProperty(KEYS[i]);
            } else {
                System.setProperty(KEYS[i], values[i]);
            }
        }
    }

    @Override
    public void run(org.junit.runner.notification.RunNotifier notifier) {
        String[] before = properties();
        restore(OURS);
        try {
            super.run(notifier);
        } finally {
            restore(before);
        }
    }

    public ImAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(ImAppRunner.class.getName())
                .doNotAcquirePackage("stubs.server")
                .build();
    }
}
