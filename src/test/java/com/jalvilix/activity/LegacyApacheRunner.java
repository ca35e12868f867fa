package com.jalvilix.activity;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app with one whole Apache HTTP library, as the device's org.apache.http.legacy (the manifest's
 * uses-library) gives it: httpclient from the class path, not android-all's partial copy, whose SSL socket
 * factory doesn't fit httpclient's and so breaks its https requests.
 */
public class LegacyApacheRunner extends RobolectricTestRunner {
    public LegacyApacheRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The class is named too: Robolectric shares a sandbox among configurations that compare equal, and
        // they compare their classes, not their packages.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
