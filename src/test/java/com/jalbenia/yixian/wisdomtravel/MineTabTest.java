/*
 * Exercises the Mine tab of MainActivity under Robolectric, calling its fragment's bridge methods
 * directly as the page's script would. Setup grants permissions, gives the network provider a last
 * known fix, opens the tab and replays onPageStarted for the address the WebView loaded, so the
 * fragment knows which page it shows. The tests then check the intents it starts, the user fields
 * saved in AppConfigKt, the JPush tag and alias, and the alarm and IM call seen by the testutil
 * helpers. The alarm record carries the user id, so the alarm tests log in before calling
 * needHelp.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.im.videochat.webrtc.CallService;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.bean.LatBean;
import com.jalbenia.yixian.wisdomtravel.fragment.MyNewFragment;
import com.jalbenia.yixian.wisdomtravel.receiver.ConnectService;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;
import com.jalbenia.yixian.wisdomtravel.ui.MapActivity;
import com.jalbenia.yixian.wisdomtravel.ui.UserInfoActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.AudioCallingActivity;
import com.othershe.nicedialog.BaseNiceDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppTest;
import testutil.Await;
import testutil.ImServer;
import testutil.MineStarts;
import testutil.Peer;
import testutil.TravelApi;

/** The "Mine" tab: its page's bridge, the IM login and the one-key alarm call. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppTest {

    /**
     * Login payload in the page's format. After a login from the app's own site, the tests check
     * id 42, the nickname, the image file id f1, the mobile, and the push tag and alias.
     */
    private static final String USER = "{\"id\":42,\"userNickname\":\"小明\",\"userImage\":\"f1\",\"userMobile\":\"13800000009\","
            + "\"jiguangTag\":\"tag9\",\"jiguangAlias\":\"alias9\"}";
    /**
     * IM user id the answering centre peer connects as. The alarm call's opponents list must equal
     * exactly this one id.
     */
    private static final String CENTRE = "000000000000000000000150";
    private MainActivity main;
    private MyNewFragment mine;
    private WebView web;

    @Before
    public void openTheMineTab() {
        // The fix is fresh, at latitude 30.2 and longitude 120.1. needHelp reports it longitude
        // first, as "120.1,30.2".
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.2);
        here.setLongitude(120.1);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Everything the alarm call needs is granted up front.
        // theAlarmCallWaitsUntilEveryPermissionIsGranted denies RECORD_AUDIO again to check the
        // wait.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rn_mine).performClick();
        // Clicking the tab button creates the fragment. It is then read from slot 4 of
        // getMFragments and cast to MyNewFragment.
        mine = (MyNewFragment) main.getMFragments()[4];
        web = mine.getView().findViewById(R.id.web_mine);
        // Replays the page start for the first loaded address. Without it the fragment would hold
        // no current page when the bridge is called.
        pageStarts(shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Fakes the WebViewClient's page-start callback for an address, then drains the main looper so
     * work posted on page start is done before the next bridge call.
     */
    private void pageStarts(String url) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anyPageMayOpenTheMapButOnlyTheAppPageLogsIn() {
        assertEquals("https://ly.travel.example/#/mine", shadowOf(web).getLastLoadedUrl());
        // From a page on another site, the map calls below still start MapActivity, but login is
        // ignored.
        pageStarts("https://other.example/#/mine");
        // The in-app map: the intent has isInner set and the place as a LatBean under the INNER
        // extra.
        mine.internalNavigation("{\"lat\":30.2,\"lng\":120.1,\"address\":\"西湖\"}");
        Intent inner = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), inner.getComponent().getClassName());
        assertTrue(inner.getBooleanExtra("isInner", false));
        assertEquals("西湖", ((LatBean) inner.getParcelableExtra("INNER")).getAddress());
        // The outside map uses the same INNER extra but sets IS_OUT instead of isInner.
        mine.checkMap("{\"lat\":30.2,\"lng\":120.1,\"address\":\"灵隐寺\"}");
        Intent out = shadowOf(app).getNextStartedActivity();
        assertTrue(out.getBooleanExtra("IS_OUT", false));
        assertEquals(120.1, ((LatBean) out.getParcelableExtra("INNER")).getLng(), 0);
        mine.login(USER);
        // The foreign page's login left the user id empty.
        assertEquals("", AppConfigKt.getUserId());

        pageStarts("https://ly.travel.example/#/login");
        mine.login(USER);
        assertEquals("42", AppConfigKt.getUserId());
        assertEquals("小明", AppConfigKt.getUserName());
        // The avatar is stored as the API's file address for file id f1, not the raw id.
        assertEquals(TravelApi.url() + "anonVerify/account/file/url?fileId=f1", AppConfigKt.getUserImg());
        assertEquals("13800000009", AppConfigKt.getUserPhone());
        assertEquals("tag9", AppConfigKt.getPushTag());
        // The tag set becomes exactly this one tag.
        assertEquals(Collections.singleton("tag9"), JPushInterface.getTags());
        assertEquals("alias9", JPushInterface.getAlias());

        // An empty payload logs out and clears both the user id and the push alias.
        mine.login("");
        assertEquals("", AppConfigKt.getUserId());
        assertEquals("", JPushInterface.getAlias());
    }

    @Test
    public void needHelpOneAnswersThePageWithTheLastLocation() {
        // Argument "1" asks only for the contact string. The page gets it back through a
        // javascript: URL holding the id 150, then longitude,latitude, then the platform and
        // version, joined by semicolons.
        mine.needHelp("1");
        assertEquals("javascript:getContactId(\"150;120.1,30.2;Android-1.0.0\")", shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void needHelpWithATokenConnectsTheImUserAndTheAlarmCallsTheCentreWhichCanAnswer() throws Exception {
        // Creates IM user im7 and takes its token. The centre peer connects with an admin-issued
        // token for CENTRE.
        String token = ImServer.createUser("im7", "小明", "13800000009").getString("token");
        Peer centre = new Peer(CENTRE, ImServer.admin("tokens", new JSONObject().put("userId", CENTRE)).getString("token"), "centre-desk");
        mine.login(USER);

        // A "token,userId" argument makes needHelp save im7 as the app's IM user and as the SDK's
        // current user, and store the token in PaaSTokenUtils.
        mine.needHelp(token + ",im7");
        assertEquals("im7", AppConfigKt.getImUserId());
        assertEquals("im7", IMManager.getCurrentUserSp().getId());
        assertEquals(token, PaaSTokenUtils.getCurrentToken());
        // Runs ConnectService from the intent the app asked to start, then waits until that
        // service in turn asks for CallService.
        Robolectric.buildService(ConnectService.class, MineStarts.service(ConnectService.class)).create().startCommand(0, 1);
        Await.until(() -> MineStarts.service(CallService.class) != null);

        // Choosing audio on the sheet posts the alarm and then starts the call.
        sheetAudio();
        Await.until(() -> TravelApi.state().getJSONArray("alarms").length() == 1);
        JSONObject alarm = TravelApi.state().getJSONArray("alarms").getJSONObject(0);
        // The alarm carries contact id 150, the logged-in user 42 and the same longitude,latitude
        // string the page received.
        assertEquals("150", alarm.getString("ids"));
        assertEquals("42", alarm.getString("userId"));
        assertEquals("120.1,30.2", alarm.getString("gps"));
        Intent[] calling = new Intent[1];
        Await.until(() -> (calling[0] = MineStarts.service(CallingService.class)) != null);
        // With true as the default, this fails unless the extra is present and false.
        assertFalse(calling[0].getBooleanExtra("conversation_type", true));
        assertEquals(Collections.singletonList(CENTRE), WeMeetingRTCManager.getInstance().getCurrentSession().getOpponents());
        Robolectric.buildService(CallingService.class, calling[0]).create().startCommand(0, 1);
        assertNotNull(MineStarts.activity(AudioCallingActivity.class));

        List<Object> connected = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements the callback interface, so only onConnectedToUser needs
        // handling, and its second argument, the user id, is recorded. equals answers by identity
        // and hashCode returns 0, because returning null for them would fail on unboxing when the
        // session stores or compares listeners.
        WeMeetingRTCManager.getInstance().getCurrentSession().addSessionCallbacksListener((QBRTCSessionConnectionCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{QBRTCSessionConnectionCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onConnectedToUser")) connected.add(args[1]);
                    return method.getName().equals("equals") ? (Object) (proxy == args[0]) : method.getName().equals("hashCode") ? (Object) 0 : null;
                }));
        JSONObject[] call = new JSONObject[1];
        // Polls the centre's received messages until one carries a call signal. The last matching
        // message is kept.
        Await.until(() -> {
            for (JSONObject entry : centre.received) {
                JSONObject data = entry.optJSONObject("msgData");
                if (data != null && "call".equals(data.optString("signalType"))) call[0] = data;
            }
            return call[0] != null;
        });
        // The centre answers by sending back the call's data, addressed to im7, with signalType
        // accept and an SDP holding an audio line.
        centre.socket.emit("easyrtcMsg", new JSONObject().put("msgType", "signaling").put("targetEasyrtcid", "im7")
                .put("msgData", new JSONObject(call[0].toString()).put("signalType", "accept").put("sdp", "centre answer m=audio")));
        // Processing the answer must make the session report a connection to CENTRE.
        Await.until(() -> connected.contains(CENTRE));
        centre.close();
    }

    @Test
    public void theAlarmCallWaitsUntilEveryPermissionIsGranted() throws Exception {
        // Denying RECORD_AUDIO alone is enough to hold back the call.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        mine.login(USER);
        mine.needHelp(ImServer.createUser("im7", "小明", "13800000009").getString("token") + ",im7");
        sheetAudio();
        // The alarm still reaches the API even though a permission is missing.
        Await.until(() -> TravelApi.state().getJSONArray("alarms").length() == 1);
        // The activity asks for the missing permission with request code 1001.
        Await.until(() -> shadowOf(main).getLastRequestedPermission() != null && shadowOf(main).getLastRequestedPermission().requestCode == 1001);
        // After 300 ms idle, still no start of CallingService has been asked for.
        Await.idleFor(300);
        assertNull(MineStarts.service(CallingService.class));
    }

    /**
     * Drains the looper so the sheet shown on the Mine fragment's child fragment manager is
     * attached. It is taken as that manager's first fragment, and its audio row is clicked.
     */
    private void sheetAudio() {
        shadowOf(Looper.getMainLooper()).idle();
        BaseNiceDialog sheet = (BaseNiceDialog) mine.getChildFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.ll_audio_dialog).performClick();
    }

    @Test
    public void aScreenClosedAfterAnUploadThatNeverStartedClosesCleanly() {
        // Hands UserInfoActivity a result for request 102 that points at a file that does not
        // exist, then pauses, stops and destroys it. The test passes if no step throws.
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        shadowOf(info.get()).callOnActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"))));
        info.pause().stop().destroy();
    }
}
