package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nortaro.utils.PRFirebaseInstanceIdService;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StationServer;

/** J13: the push token goes to getTokenFromUser.php and the userId it returns is kept. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private static StationServer server;

    @BeforeClass
    public static void startServer() {
        server = StationServerRule.server();
    }

    @Test
    public void newTokenIsStoredSentAndAnsweredWithTheUserId() throws Exception {
        PRFirebaseInstanceIdService service = Robolectric.buildService(PRFirebaseInstanceIdService.class).create().get();
        service.onNewToken("token-from-refresh");
        assertEquals("token-from-refresh", App.getFcmToken());
        assertTrue(App.isTokenUpdated());
        long userId = server.tokens().get("token-from-refresh");
        assertEquals(String.valueOf(userId), App.getUserId());
        assertEquals(Long.valueOf(userId), server.userIds().get(App.getOrCreateInstanceId()));
    }

    @Test
    public void updateFcmTokenSendsTheMessagingTokenWhenForced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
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
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        try {
            App.setTokenUpdated(true);
            Robolectric.buildService(PRFirebaseInstanceIdService.class).create().get().onNewToken("token-offline");
        } finally {
            server.useAsProxy();
        }
        assertEquals("token-offline", App.getFcmToken());
        assertFalse(App.isTokenUpdated());
        assertFalse(server.tokens().containsKey("token-offline"));
        assertEquals("NA", App.getUserId());
    }
}
