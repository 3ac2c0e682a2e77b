/*
 * Checks that a Firebase push token reaching the app is stored in App, sent to the station server
 * and answered with a user id that App keeps, and that a token whose send fails is kept but not
 * marked updated. messagingService finds the manifest's messaging service through the messaging
 * intent rather than by class name, so the tests follow whatever class is registered. The last
 * test points the HTTP proxy at a closed port and then returns it to the server.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.net.ServerSocket;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StationServer;

/** The push token goes to getTokenFromUser.php and the userId it returns is kept. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private static StationServer server;

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    /** The one service the manifest registers for Firebase's messaging events, which new tokens reach too. */
    static FirebaseMessagingService messagingService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // Exactly one service may handle the messaging intent within the app's package.
        assertEquals(1, services.size());
        Class<? extends Service> type = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        return (FirebaseMessagingService) Robolectric.buildService(type).create().get();
    }

    @Test
    public void newTokenIsStoredSentAndAnsweredWithTheUserId() throws Exception {
        FirebaseMessagingService service = messagingService();
        // No waiting follows, so the token is stored and sent before onNewToken returns.
        service.onNewToken("token-from-refresh");
        assertEquals("token-from-refresh", App.getFcmToken());
        assertTrue(App.isTokenUpdated());
        // The server records the user id it issued for each token and, below, for the app's
        // instance id.
        long userId = server.tokens().get("token-from-refresh");
        assertEquals(String.valueOf(userId), App.getUserId());
        assertEquals(Long.valueOf(userId), server.userIds().get(App.getOrCreateInstanceId()));
    }

    @Test
    public void updateFcmTokenSendsTheMessagingTokenWhenForced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Cleared first so the wait below can only end once the forced update succeeds.
        App.setTokenUpdated(false);
        App.updateFcmToken(app, true);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        StationServerRule.waitFor(App::isTokenUpdated);
        assertEquals(token, App.getFcmToken());
        assertEquals(String.valueOf(server.tokens().get(token)), App.getUserId());
    }

    @Test
    public void unansweredTokenIsKeptButNotMarkedUpdated() throws Exception {
        int deadPort;
        // A port that was bound and then closed, so nothing listens there and every connection
        // through it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        try {
            // Set to true first so that the false checked below shows the failed send reset it.
            App.setTokenUpdated(true);
            messagingService().onNewToken("token-offline");
        } finally {
            // Restores the server as proxy even if the call throws, so later tests reach it.
            server.useAsProxy();
        }
        assertEquals("token-offline", App.getFcmToken());
        assertFalse(App.isTokenUpdated());
        assertFalse(server.tokens().containsKey("token-offline"));
        // No user id came back, and App reports "NA".
        assertEquals("NA", App.getUserId());
    }
}
