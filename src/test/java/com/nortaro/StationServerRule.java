package com.nortaro;

import server.StationServer;

/**
 * Starts the station server stand-in once for the test JVM and points the JVM's HTTP proxy at
 * it, so every host name the app keeps in its resources reaches it.
 */
public final class StationServerRule {
    private static StationServer server;

    private StationServerRule() {
    }

    public static synchronized StationServer server() {
        if (server == null) {
            server = StationServer.start();
        }
        server.useAsProxy();
        return server;
    }
}
