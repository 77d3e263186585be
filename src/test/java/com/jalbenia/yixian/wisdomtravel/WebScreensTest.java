/*
 * Tests the two web screens and the JavaScript bridge methods of WebActivity, using helpers
 * inherited from WebMapScreenTest such as host, started, open, setOnline and idle. Online, goWeb
 * on either screen starts it with the page; offline, it starts ShowErrorActivity, whose retry
 * closes it and reloads the open screens once back online. Bridge calls store or clear the user
 * and push settings, start MapActivity with a place, close the screen, or show a share sheet. Two
 * push broadcasts open the message list directly or through a notification.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.bean.LatBean;
import com.jalbenia.yixian.wisdomtravel.ui.ExtralWebActivity;
import com.jalbenia.yixian.wisdomtravel.ui.MapActivity;
import com.jalbenia.yixian.wisdomtravel.ui.ShowErrorActivity;
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.WebMapScreenTest;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends WebMapScreenTest {
    /**
     * One page address is reused by every test, so load checks can compare against it.
     */
    private static final String PAGE = "https://h5.travel.example/#/detail/1";

    /**
     * goWeb only starts an intent from the host. The screen is then built from the intent that
     * host recorded.
     */
    private WebActivity openWeb() {
        Activity host = host();
        WebActivity.goWeb(PAGE, host);
        return open(WebActivity.class, started(host, WebActivity.class));
    }

    private static String loaded(Activity screen, int webId) {
        // getLastLoadedUrl stays null until a URL is loaded, which the offline test relies on.
        return shadowOf((WebView) screen.findViewById(webId)).getLastLoadedUrl();
    }

    @Test
    public void goWebOpensThePageWithItsBridgeAndTheExternalPageWalksBack() {
        WebActivity web = openWeb();
        assertEquals(PAGE, loaded(web, R.id.web_common));
        // The screen itself is registered as the page's JavaScript interface named bridge, which
        // is why the bridge calls below are plain methods on WebActivity.
        assertSame(web, shadowOf((WebView) web.findViewById(R.id.web_common)).getJavascriptInterface("bridge"));

        Activity host = host();
        ExtralWebActivity.goWeb(PAGE, host);
        ExtralWebActivity external = open(ExtralWebActivity.class, started(host, ExtralWebActivity.class));
        WebView view = external.findViewById(R.id.web_external);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        // With two history entries, the first back tap must go back in the page without closing,
        // and the second must close the screen.
        shadowOf(view).pushEntryToHistory(PAGE);
        shadowOf(view).pushEntryToHistory(PAGE + "/more");
        external.findViewById(R.id.img_back).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(external.isFinishing());
        external.findViewById(R.id.img_back).performClick();
        assertTrue(external.isFinishing());
    }

    @Test
    public void offlineGoWebShowsTheErrorPageWhoseRetryReloadsTheOpenPages() {
        Activity host = host();
        // Going offline before either screen is built means neither loads its url.
        setOnline(false);
        WebActivity web = open(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", PAGE));
        ExtralWebActivity external = open(ExtralWebActivity.class, new Intent(app, ExtralWebActivity.class).putExtra("url", PAGE));
        assertNull(loaded(web, R.id.web_common));
        // Offline, goWeb starts the error screen for both kinds of web screen.
        WebActivity.goWeb(PAGE, host);
        Intent error = started(host, ShowErrorActivity.class);
        ExtralWebActivity.goWeb(PAGE, host);
        started(host, ShowErrorActivity.class);

        ShowErrorActivity page = open(ShowErrorActivity.class, error);
        View retry = page.findViewById(R.id.tv_try_again_common);
        // A retry while still offline must keep the error screen open.
        retry.performClick();
        assertFalse(page.isFinishing());
        setOnline(true);
        retry.performClick();
        // Once online, retry closes the error screen, and both open screens must have loaded the
        // page.
        assertTrue(page.isFinishing());
        assertEquals(PAGE, loaded(web, R.id.web_common));
        assertEquals(PAGE, loaded(external, R.id.web_external));
    }

    @Test
    public void loginBridgeKeepsTheUserAndLogoutClearsIt() {
        WebActivity web = openWeb();
        // The login JSON's id, mobile and alias are stored, its tag is added to JPush, and the
        // screen closes.
        web.login("{\"id\":\"7\",\"userMobile\":\"13800000000\",\"jiguangTag\":\"tag7\",\"jiguangAlias\":\"alias7\"}");
        assertEquals("7", AppConfigKt.getUserId());
        assertEquals("13800000000", AppConfigKt.getUserPhone());
        assertEquals("alias7", AppConfigKt.getPushAlias());
        assertTrue(JPushInterface.getTags().contains("tag7"));
        assertTrue(web.isFinishing());

        AppConfigKt.setVolunteerid("v7");
        // An empty string logs out, clearing the user id, the volunteer id and the push tag.
        openWeb().login("");
        assertEquals("", AppConfigKt.getUserId());
        assertEquals("", AppConfigKt.getVolunteerid());
        assertEquals("", AppConfigKt.getPushTag());
    }

    @Test
    public void mapBridgesOpenTheMapAndBackAndHomeClose() {
        WebActivity web = openWeb();
        // lat and lng are parsed into a LatBean, which the map intents carry as the INNER extra.
        String place = "{\"lat\":39.10,\"lng\":117.70,\"address\":\"古城\"}";
        web.internalNavigation(place);
        Intent inner = started(web, MapActivity.class);
        assertTrue(inner.getBooleanExtra("isInner", false));
        assertEquals("古城", inner.<LatBean>getParcelableExtra("INNER").getAddress());
        // nearbyNavigation marks the map intent IS_OUT rather than isInner.
        web.nearbyNavigation(place);
        assertTrue(started(web, MapActivity.class).getBooleanExtra("IS_OUT", false));
        web.checkMap(place);
        // The double lng is compared with a tolerance of 1e-9.
        assertEquals(117.70, started(web, MapActivity.class).<LatBean>getParcelableExtra("INNER").getLng(), 1e-9);
        // nearby takes a plain address, not a place JSON, and marks the intent isNearby.
        web.nearby("停车场");
        Intent nearby = started(web, MapActivity.class);
        assertTrue(nearby.getBooleanExtra("isNearby", false));
        assertEquals("停车场", nearby.getStringExtra("address"));

        // toback and jumpIndex both close the screen. A new screen is opened for the second call
        // because the first is already finishing.
        web.toback();
        assertTrue(web.isFinishing());
        web = openWeb();
        web.jumpIndex();
        assertTrue(web.isFinishing());
    }

    @Test
    public void shareBridgeOpensTheSheetThatSharesThePage() {
        WebActivity web = openWeb();
        // The argument is the share url and the image url joined by a comma. The assertions below
        // expect it split there.
        web.sharePlatform("https://h5.travel.example/#/share/1,https://img.travel.example/1.png");
        // Idling lets the sheet's fragment transaction commit, so the sheet is in the manager.
        idle();
        DialogFragment sheet = (DialogFragment) web.getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.iv_wechat).performClick();
        OnekeyShare share = OnekeyShare.getLastShown();
        assertEquals(Wechat.NAME, share.get("platform"));
        assertEquals("https://h5.travel.example/#/share/1", share.get("url"));
        assertEquals("https://img.travel.example/1.png", share.get("imageUrl"));
        // Cancel dismisses the sheet, and after idling no fragment is left.
        sheet.getView().findViewById(R.id.btn_cancel_share).performClick();
        idle();
        assertTrue(web.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void pushOpensTheMessageListAndAMessageBecomesANotificationThatDoesToo() throws Exception {
        String list = "https://ly.travel.example/#/messageList";
        // An opened-notification broadcast must start WebActivity on the message list with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside
        // an activity.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName()));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(list, opened.getStringExtra("url"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "活动明天开始"));
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("1355", note.getChannelId());
        assertEquals("活动明天开始", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        note.contentIntent.send();
        idle();
        assertEquals(list, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }
}
