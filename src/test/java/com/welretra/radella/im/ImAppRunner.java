package com.welretra.radella.im;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.BackendServer;

/**
 * Runs a test on the manifest's application with the backend stand-in started before the app's
 * classes load. The app's URLs are static finals, so these tests get a sandbox of their own (which
 * shares this runner and the stand-in server with the test code; helpers: ImApp), and the address
 * and key of this server are set only while these tests run (other tests keep theirs).
 */
public class ImAppRunner extends RobolectricTestRunner {
    private static final String[] PROPERTIES = {BackendServer.PROPERTY, BackendServer.RSA_PROPERTY};
    private static final String[] OURS = new String[PROPERTIES.length];
    public static final BackendServer SERVER;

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
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(ImAppRunner.class.getName())
                .doNotAcquirePackage("stubs.server")
                .build();
    }
}
