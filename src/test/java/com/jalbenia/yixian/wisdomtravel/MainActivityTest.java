/*
 * Drives the launcher activity through Robolectric and checks its tab switching, the push tag and
 * alias it registers, the tab bar's reaction to bar-status events, the back key and the logout
 * that follows a second sign-in of the same IM user. Each test builds a fresh activity with
 * start(). The click helper drains the main looper after every tap, so fragment changes are
 * settled before any assertion runs. The logout test also talks to the IM server through a second
 * peer connection and waits on the stored user.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.core.utils.SharedPrefsHelper;
import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.bean.BarStatusBean;
import com.jalbenia.yixian.wisdomtravel.fragment.ImPressFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.MainFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.MyNewFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.RecommandNewFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.SocialNewFragment;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.Await;
import testutil.ImServer;
import testutil.Peer;
import testutil.Result;
import testutil.Sdk;
import testutil.TabsKit;

/** The launcher: its five tabs, the tab bar, push tags, back, and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist when it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(MainActivity activity, int id) {
        // The main looper is idled after the click because fragment switches and posted work only
        // run when the looper turns; without this the shown tab would still be the old one.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabShowsItsFragmentAndMoreImpressOpensTheImpressTab() {
        MainActivity activity = start();
        assertEquals(MainFragment.class, TabsKit.shownTab(activity).getClass());
        // tabs and shown are parallel arrays: clicking tabs[i] must show shown[i]. Home comes last
        // so the loop ends back on MainFragment, the tab shown at start.
        int[] tabs = {R.id.rn_recommand, R.id.rn_community, R.id.rn_impress, R.id.rn_mine, R.id.rn_home};
        Class<?>[] shown = {RecommandNewFragment.class, SocialNewFragment.class, ImPressFragment.class, MyNewFragment.class, MainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity, tabs[i]);
            assertEquals(shown[i], TabsKit.shownTab(activity).getClass());
        }

        // The more-impress button must switch the tab and also check the impress radio button, so
        // the bar and the content agree.
        click(activity, R.id.btn_more_impress);
        assertEquals(ImPressFragment.class, TabsKit.shownTab(activity).getClass());
        assertTrue(((RadioButton) activity.findViewById(R.id.rn_impress)).isChecked());
    }

    @Test
    public void startSetsThePushTagAndAliasAndBarStatusHidesAndShowsTheTabBar() {
        // Tag and alias are set before start() because the activity registers them while it
        // starts.
        AppConfigKt.setPushTag("county");
        AppConfigKt.setPushAlias("alias-7");
        MainActivity activity = start();
        assertEquals(Collections.singleton("county"), JPushInterface.getTags());
        assertEquals("alias-7", JPushInterface.getAlias());

        // The visibility is read right after each post with no looper idle, so the bar must react
        // while the event is being posted; 1 hides the bar and 2 shows it again.
        EventBus.getDefault().post(new BarStatusBean(1));
        assertEquals(View.GONE, activity.findViewById(R.id.rp_main).getVisibility());
        EventBus.getDefault().post(new BarStatusBean(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rp_main).getVisibility());
    }

    @Test
    public void backWalksTheShownWebTabElseMovesTheTaskToBack() {
        MainActivity activity = start();
        click(activity, R.id.rn_recommand);
        // The recommend tab holds this web view, so its history decides what back does while that
        // tab is shown.
        WebView web = activity.findViewById(R.id.web_firtFrg);
        // Two history entries let the web view go back, so back must step the page instead of
        // leaving the app.
        shadowOf(web).pushEntryToHistory("https://travel-portal.example/#/channel/1");
        shadowOf(web).pushEntryToHistory("https://travel-portal.example/#/detail/5");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // The home tab has no web history to walk, so back must send the task behind others
        // without finishing the activity.
        click(activity, R.id.rn_home);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSignInOfTheSameImUserElsewhereLogsThisOneOut() throws Exception {
        // The stored user is the one this device signs in as; its disappearance later is the sign
        // of the forced logout.
        QBUser me = Sdk.login("u1", "Alice", "13800000001");
        start();
        Result<Void> connected = new Result<>();
        // The connect uses the service's PaaS token and reports on the Result, which
        // connected.await() blocks on.
        WeMeetingAuthManager.getInstance().connectToSocket(BaseService.getBaseService().getPaaSToken(), me, connected);
        connected.await();
        // the connect callback comes before the server has taken the device's sign-in
        Await.until(() -> ImServer.state().getJSONObject("devices").has("u1"));

        // A second connection as u1, with a token issued through the server's admin call and a
        // different device id, is what should push this device out.
        Peer other = new Peer("u1", ImServer.admin("tokens", new JSONObject().put("userId", "u1")).getString("token"), "another-device");
        // Up to 20000 ms are allowed for the server to notice the second sign-in and for the app
        // to clear the stored user.
        Await.until(() -> SharedPrefsHelper.getInstance().getQbUser() == null, 20000);
        // The peer is closed so its session does not outlive the test.
        other.close();
    }
}
