package com.jalbenia.yixian.wisdomtravel.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.SelectedUsersHolder;
import com.jalbenia.yixian.wisdomtravel.fragment.MyNewFragment;
import com.jalbenia.yixian.wisdomtravel.receiver.ConnectService;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import testutil.AppTest;
import testutil.Await;
import testutil.ImServer;
import testutil.MineStarts;
import testutil.Peer;
import testutil.Result;

/**
 * The started app, signed in to the IM stand-in as Alice (u1) through the Mine tab, and connected;
 * Bob (u2) and Carol (u3) are contacts and raw peers speaking QBSignalingSpec's format.
 */
public abstract class ImUiBase extends AppTest {
    protected final List<Peer> peers = new ArrayList<>();
    protected final Map<String, String> tokens = new HashMap<>();
    protected Peer bob;
    protected Peer carol;
    protected QBChatDialog withBob;
    protected WeMeetingRTCManager rtc;
    protected MainActivity main;

    @Before
    public void signIn() throws Exception {
        SelectedUsersHolder.getInstance().clear();
        String token = ImServer.createUser("u1", "Alice", "13800000001").getString("token");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rn_mine).performClick();
        MyNewFragment mine = (MyNewFragment) main.getMFragments()[4];
        WebView web = mine.getView().findViewById(R.id.web_mine);
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        mine.login("{\"id\":1,\"userNickname\":\"Alice\",\"userMobile\":\"13800000001\",\"jiguangTag\":\"t\",\"jiguangAlias\":\"a\"}");
        mine.needHelp(token + ",u1");
        idleFor(0);
        Robolectric.buildService(ConnectService.class, started(true, ConnectService.class)).create().startCommand(0, 1);
        Await.until(() -> QBChatService.getInstance().isSocketConnected());
        bob = contact("u2", "Bob");
        carol = contact("u3", "Carol");
        withBob = dialogWith("u2");
        rtc = WeMeetingRTCManager.getInstance();
    }

    @After
    public void signOut() {
        for (Peer peer : peers) {
            peer.close();
        }
        QBChatService.getInstance().disconnect();
    }

    /** A user on the server, stored as a friend on this device, signed in as a peer. */
    protected Peer contact(String id, String name) throws Exception {
        String token = ImServer.createUser(id, name, "1380000000" + id.substring(1)).getString("token");
        tokens.put(id, token);
        QBUser user = new QBUser();
        user.setId(id);
        user.setFullName(name);
        user.setFullNamePinyin(name);
        user.setType(QBUserType.FRIEND);
        QbUsersDbManager.getInstance(app).saveUser(user);
        Peer peer = new Peer(id, token, id + "-device");
        peers.add(peer);
        return peer;
    }

    protected QBChatDialog dialogWith(String... userIds) {
        List<QBUser> users = new ArrayList<>();
        for (String id : userIds) {
            users.add(QbUsersDbManager.getInstance(app).getUserById(id));
        }
        Result<QBChatDialog> created = new Result<>();
        WeMeetingDialogManager.getInstance().createDialogWithSelectedUsers(users, created);
        return created.await().value;
    }

    /** Places a call as the app's callers do: the session, then the calling service. */
    protected CallingService placeCall(boolean video, QBChatDialog dialog, String... userIds) {
        rtc.startCall(new ArrayList<>(Arrays.asList(userIds)), video, dialog);
        CallingService.start(app, false, video, null, !dialog.isPrivate());
        return runService();
    }

    /** Runs the calling service the app started; screens bind to it from then on. */
    protected CallingService runService() {
        Intent intent = started(true, CallingService.class);
        CallingService service = Robolectric.buildService(CallingService.class, intent).create().startCommand(0, 1).get();
        ComponentName name = new ComponentName(app, CallingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        return service;
    }

    /** Builds the screen of this type the app started last, and lets it bind. */
    protected <T extends Activity> T open(Class<T> type) {
        return open(type, started(false, type));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(0);
        return activity;
    }

    /** Hands a finished screen's result to the screen that asked for it with this request. */
    protected static void pass(Activity from, Activity to, Intent request) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Ticks a user's row in a picker's list, once the list holds the user. */
    protected static void pick(Activity picker, String userId) {
        ListView list = picker.findViewById(R.id.list_select_users);
        Await.until(() -> position(list, userId) >= 0);
        list.getAdapter().getView(position(list, userId), null, list).performClick();
    }

    private static int position(ListView list, String userId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof QBUser && userId.equals(((QBUser) item).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Hides a call screen when the overlay permission is only granted from the settings screen. */
    protected static void minimiseGrantingTheOverlay(Activity screen, int hideButton) {
        ShadowSettings.setCanDrawOverlays(false);
        screen.findViewById(hideButton).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    /** A short tap on the calling service's floating window (again if the host was too slow for a click). */
    protected void tapWindow(CallingService service) throws Exception {
        View window = (View) field(service, "view");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the tap starts counts
        }
        Await.until(() -> {
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            idleFor(0);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
    }

    /** The view a video track draws into. */
    protected static Object renderer(QBRTCVideoTrack track) throws Exception {
        return field(track.getRenderer(), "callbacks");
    }

    /** The next started activity or service of this type (others are skipped), waiting for it. */
    protected Intent started(boolean service, Class<?> type) {
        Intent[] found = new Intent[1];
        Await.until(() -> (found[0] = service ? MineStarts.service(type) : MineStarts.activity(type)) != null);
        return found[0];
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A private field of an SDK object or stand-in (the stand-ins keep media state unexposed). */
    protected static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
