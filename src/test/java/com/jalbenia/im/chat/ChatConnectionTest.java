/*
 * Tests the chat socket lifecycle against the running test IM server. Sdk starts the SDK and logs
 * in user u1, and setUp registers a SocketConnectionListener that records each callback as a short
 * string. Tests then wait on that event list. The tests cover connecting, authenticating and
 * disconnecting, a second sign-in of the same user from another device that reaches singleSignOn,
 * a failure event for a chat host that does not answer, and a disconnect after the app stays in
 * the background too long.
 */
package com.jalbenia.im.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.core.CoreApp;
import com.jalbenia.im.core.QBSettings;
import com.jalbenia.im.core.WMClient;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testutil.Await;
import testutil.ImServer;
import testutil.Peer;
import testutil.Result;
import testutil.Sdk;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatConnectionTest {

    /**
     * Listener callbacks can come from other threads while the test thread polls contains, so a
     * thread-safe list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private QBUser me;

    @Before
    public void setUp() throws Exception {
        Sdk.start(RuntimeEnvironment.getApplication());
        me = Sdk.login("u1", "Alice", "13800000001");
        // The listener is added after login but before any connect, so every connection event of
        // the test is recorded from the start.
        IMManager.getInstance().addSocketListener(new SocketConnectionListener() {
            public void onConnectSuccess() { events.add("connect"); }
            public void onConnectFailure() { events.add("failure"); }
            public void onAuthSuccess() { events.add("auth"); }
            public void onConnecting() { events.add("connecting"); }
            public void singleSignOn() { events.add("singleSignOn"); }
        });
    }

    /**
     * Uses the PaaS token set at login and returns without waiting, so each caller chooses whether
     * to await; the failure test never awaits.
     */
    private Result<Void> connect() throws Exception {
        Result<Void> result = new Result<>();
        WeMeetingAuthManager.getInstance().connectToSocket(BaseService.getBaseService().getPaaSToken(), me, result);
        return result;
    }

    @Test
    public void connectsAuthenticatesAndDisconnects() throws Exception {
        // A null error only shows that the connect call itself succeeded; "auth" arrives later and
        // on its own, so it is awaited separately.
        assertNull(connect().await().error);
        Await.until(() -> events.contains("auth"));
        assertTrue(events.contains("connect"));
        assertTrue(WMClient.getInstance().isLoggedIn());

        WeMeetingAuthManager.getInstance().disConnectSocket();
        assertFalse(WeMeetingAuthManager.getInstance().isConnected());
    }

    @Test
    public void signInElsewhereReachesSingleSignOn() throws Exception {
        connect().await();
        Await.until(() -> events.contains("auth"));

        // A second client signs in as u1 with a new token and the device name "another-device";
        // the first client should then receive singleSignOn within 20 seconds.
        Peer other = new Peer("u1", ImServer.admin("tokens", new JSONObject().put("userId", "u1")).getString("token"), "another-device");
        Await.until(() -> events.contains("singleSignOn"), 20000);
        other.close();
    }

    @Test
    public void anUnreachableServerIsAConnectFailure() throws Exception {
        // Points the chat host at a loopback address where nothing is expected to answer, so only
        // the listener's "failure" event can end the wait.
        QBSettings.getInstance().setChatServerDomain("http://127.0.0.1:9");
        connect();
        Await.until(() -> events.contains("failure"), 20000);
        WeMeetingAuthManager.getInstance().disConnectSocket();
    }

    @Test
    @Config(application = CoreApp.class)
    public void twoMinutesInTheBackgroundDisconnects() throws Exception {
        connect().await();
        Await.until(() -> events.contains("auth"));
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        // Pausing and stopping the only activity puts the app in the background.
        screen.pause().stop();
        // After 119 seconds on the main looper, which is just under two minutes, the client must
        // still be logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(WMClient.getInstance().isLoggedIn());
        // Two more seconds make 121 in all, past the two-minute mark, so by now the client must
        // have logged out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(WMClient.getInstance().isLoggedIn());
    }
}
