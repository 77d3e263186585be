/*
 * Exercises the push layer under Robolectric, one vendor channel per test (Umeng, MiPush, Huawei),
 * each running through registration, incoming messages and notification clicks. Every test first
 * starts the SDK and logs in u1 as Alice. Results are read back through the shadow application:
 * sent broadcasts, the next started activity, the notification manager, logged messages and the
 * device tokens ImServer recorded. assertOpens is the shared check that a click became a new-task
 * ACTION_VIEW of the pushed URL.
 */
package com.jalbenia.im.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.support.api.push.PushReceiver;
import com.jalbenia.im.core.CoreApp;
import com.jalbenia.im.push.receiver.HuaweiPushReceiver;
import com.jalbenia.im.push.receiver.MiPushMessageReceiver;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import testutil.Await;
import testutil.ImServer;
import testutil.Result;
import testutil.Sdk;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApp.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Both tests and receivers depend on this login: only "@Alice" texts get the mention
        // marker, and the Huawei tokens are stored under u1.
        Sdk.start(app);
        Sdk.login("u1", "Alice", "13800000001");
    }

    @Test
    public void umengRegistersAndHandsOnMessagesAndClicks() {
        PushManager.getInstance().initUmengPush(app);
        // Checked without waiting, so initUmengPush must have sent the status broadcast before it
        // returned.
        assertTrue(broadcast(PushManager.UPDATE_STATUS_ACTION));

        app.sendBroadcast(new Intent(PushAgent.ACTION_MESSAGE).putExtra(PushAgent.EXTRA_CUSTOM, "hello"));
        // An unclicked message is handed on as a broadcast of PushManager.action; delivery is not
        // immediate, hence the wait.
        Await.until(() -> broadcast(PushManager.action));
        // The same action with EXTRA_CLICKED set makes the custom payload a URL to open instead of
        // a message to hand on.
        app.sendBroadcast(new Intent(PushAgent.ACTION_MESSAGE).putExtra(PushAgent.EXTRA_CUSTOM, "http://trip/1").putExtra(PushAgent.EXTRA_CLICKED, true));
        assertOpens("http://trip/1");
    }

    @Test
    public void miPushRegistersAndItsReceiverOpensClicksAndMarksMentions() {
        PushManager.getInstance().initMiPush("mi-app", "mi-key");
        // Registration finishes asynchronously; a non-null registration id is the sign it
        // completed.
        Await.until(() -> MiPushClient.getRegId(app) != null);

        // A message whose extras hold "url" opens it; the next one has empty extras and must start
        // nothing.
        MiPushMessage clicked = new MiPushMessage("c", "d", Collections.singletonMap("url", "http://trip/2"), true);
        new MiPushMessageReceiver().onReceive(app, miPush(clicked));
        assertOpens("http://trip/2");
        new MiPushMessageReceiver().onReceive(app, miPush(new MiPushMessage("c", "d", Collections.emptyMap(), true)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The receiver rewrites the description on the message object itself, which is why the
        // same objects are read afterwards: "@Alice" matches the logged-in name and gets the
        // prefix, "@Bob" is left as it was.
        MiPushMessage mention = new MiPushMessage("c", "@Alice 集合了", null, false);
        MiPushMessage plain = new MiPushMessage("c", "@Bob 集合了", null, false);
        new MiPushMessageReceiver().onReceive(app, miPush(mention));
        new MiPushMessageReceiver().onReceive(app, miPush(plain));
        assertEquals("[有人@你]@Alice 集合了", mention.getDescription());
        assertEquals("@Bob 集合了", plain.getDescription());
    }

    @Test
    public void huaweiConnectsRegistersItsTokenAndOpensClicks() throws Exception {
        // Reports the device as a Huawei phone, then connects from a fully set-up activity; the
        // failure callback is empty because only success is awaited.
        ShadowBuild.setManufacturer("HUAWEI");
        AtomicBoolean connected = new AtomicBoolean();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PushManager.getInstance().connectHuaweiClient(activity, () -> connected.set(true), code -> { });
        Await.until(connected::get);
        PushManager.getInstance().disconnectHuaweiClient();
        // The disconnect is checked through the static client PushManager keeps.
        assertFalse(PushManager.client.isConnected());

        Result<Object> registered = new Result<>();
        // Direct registration: the server then keeps, per user, the token and the device type
        // "huawei".
        PushManager.registerHuaWeiDeviceToken("hw-token", "u1", registered);
        registered.await();
        JSONObject device = ImServer.state().getJSONObject("deviceTokens").getJSONObject("u1");
        assertEquals("hw-token", device.getString("deviceToken"));
        assertEquals("huawei", device.getString("deviceType"));

        // A new token arriving by broadcast replaces the stored one; the "token success" log under
        // tag "huawei" marks when the upload is done.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).putExtra(PushReceiver.EXTRA_TOKEN, "hw-token-2"));
        Await.until(() -> ShadowLog.getLogsForTag("huawei").stream().anyMatch(log -> "token success".equals(log.msg)));
        assertEquals("hw-token-2", ImServer.state().getJSONObject("deviceTokens").getJSONObject("u1").getString("deviceToken"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 is posted so the opened event below, which names pushNotifyId 7, can be
        // shown to cancel it: the manager ends with none.
        notifications.notify(7, new Notification());
        new HuaweiPushReceiver().onReceive(app, new Intent(PushReceiver.ACTION_RECEIVE).putExtra(PushReceiver.EXTRA_EVENT, "NOTIFICATION_OPENED")
                .putExtra("pushNotifyId", 7).putExtra("pushMsg", "[{\"url\":\"http://trip/3\"}]"));
        assertOpens("http://trip/3");
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Searches every broadcast the app has sent during the test, so one sent earlier still counts.
     */
    private boolean broadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /**
     * Wraps a message in the intent MiPushMessageReceiver reads, under its receive-message action
     * and message extra.
     */
    private static Intent miPush(MiPushMessage message) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
    }

    private void assertOpens(String url) {
        // Runs whatever is queued on the main looper, so an activity started from posted work is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
