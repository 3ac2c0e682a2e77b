/*
 * Passes the optional screenshot path and activity name to ScreenshotRun as system properties,
 * runs it through JUnit, prints each failure's trace and exits with the result.
 */
package com.nortaro;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's host part: runs the app under Robolectric as a device would (App first, then
 * MainActivity or the activity named), prints the view tree and writes a PNG of the screen.
 * Usage: mvn -q test-compile exec:exec@launch [-Dactivity=com.nortaro.SettingsActivity]
 */
public final class Launch {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("launch.screenshot", args[0]);
        }
        // An empty second argument leaves launch.activity unset.
        if (args.length > 1 && !args[1].isEmpty()) {
            System.setProperty("launch.activity", args[1]);
        }
        Result result = new JUnitCore().run(ScreenshotRun.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exits with 1 if any test failed, so the calling build step fails too.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
