package com.welretra.radella.im;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.BackendServer;

/**
 * Runs a test on the manifest's application with the backend stand-in of the test JVM's own class
 * loader. These tests get a sandbox of their own, which shares this runner and the stand-in server
 * with the test code (helpers: ImApp); launcher.BackendAddress points the app at it before each test.
 */
public class ImAppRunner extends RobolectricTestRunner {
    public static final BackendServer SERVER = BackendServer.start();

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
