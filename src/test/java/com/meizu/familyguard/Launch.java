package com.meizu.familyguard;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: a plain main() that runs the app inside Robolectric's sandbox through {@link LaunchApp}
 * (a Robolectric-run class with no *Test name, so surefire skips it).
 *
 * <pre>
 *   mvn -q test-compile exec:exec@run-app
 *   mvn -q test-compile exec:exec@run-app -Dfg.activity=com.meizu.familyguard.ui.main.SettingsActivity -Dfg.extras=key=value
 *   xvfb-run -a mvn -q test-compile exec:exec@run-app -Dfg.window=true -Dfg.seconds=60
 * </pre>
 */
public final class Launch {
    public static void main(String[] args) {
        // RobolectricTestRunner forces java.awt.headless=true; decide before it loads.
        System.setProperty("fg.headless", String.valueOf(java.awt.GraphicsEnvironment.isHeadless()));
        Result r = new JUnitCore().run(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private Launch() {}
}
