/*
 * Shares one StationServer across every test class in the JVM, and blocks the test thread on the
 * app's progress by polling the main looper.
 */
package com.nortaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import server.StationServer;

/**
 * Starts the station server stand-in once for the test JVM and points the JVM's HTTP proxy at
 * it, so every host name the app keeps in its resources reaches it. waitFor runs the main looper
 * until the app's answers from the server (delivered there by Retrofit) have arrived.
 */
public final class StationServerRule {
    private static StationServer server;

    private StationServerRule() {
    }

    /**
     * Synchronized so that concurrent callers start only one server. useAsProxy runs on every
     * call, not just the first.
     */
    public static synchronized StationServer server() {
        if (server == null) {
            server = StationServer.start();
        }
        server.useAsProxy();
        return server;
    }

    /**
     * Idles the main looper before each check, so a condition already met returns without
     * sleeping. It polls every 20 ms and fails after 15 s. An interrupt also fails the test.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the condition");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
