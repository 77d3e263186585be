/*
 * Tests the recommend tab's JavaScript bridge, the fragment itself exposed to scripts as "bridge"
 * on the tab's WebView. openTab builds MainActivity, shows the tab and checks the portal page was
 * loaded. It then fakes a page start at the given address and drops every activity started so far.
 * The map, booking and detail-visibility calls act only while the current page is on the portal.
 * Login saves the user and push data and goes back past the login pages.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.bean.LatBean;
import com.jalbenia.yixian.wisdomtravel.fragment.RecommandNewFragment;
import com.jalbenia.yixian.wisdomtravel.ui.ExtralWebActivity;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;
import com.jalbenia.yixian.wisdomtravel.ui.MapActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.WebMapScreenTest;

@RunWith(RobolectricTestRunner.class)
public class RecommandNewFragmentTest extends WebMapScreenTest {
    /**
     * Each portal page used in these tests begins with this address.
     */
    private static final String PORTAL = "https://travel-portal.example/#/channel/1";
    private static final String PLACE = "{\"lat\":39.10,\"lng\":117.70,\"address\":\"古城\"}";

    private MainActivity main;
    private RecommandNewFragment tab;
    private WebView web;

    /** The launcher with the recommend tab shown, its page at the given address. */
    private void openTab(String page) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rn_recommand).performClick();
        idle();
        // Slot 1 of getMFragments holds the recommend fragment once its tab button is clicked.
        tab = (RecommandNewFragment) main.getMFragments()[1];
        web = tab.getView().findViewById(R.id.web_firtFrg);
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertSame(tab, shadowOf(web).getJavascriptInterface("bridge"));
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        // getNextStartedActivity pops one intent per call. Looping until it returns null discards
        // what setup started, so a later null or started() sees only bridge starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the bridge starts counts
        }
    }

    @Test
    public void bridgeOpensScreensOnlyForThePortal() {
        // A page on another site: each bridge call below must start nothing and leave rp_main
        // visible.
        openTab("https://ads.example/#/channel/1");
        tab.checkMap(PLACE);
        tab.bookEvent("https://book.example/1");
        tab.hideDetail();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rp_main).getVisibility());

        shadowOf(web).getWebViewClient().onPageStarted(web, PORTAL + "/detail", null);
        tab.internalNavigation(PLACE);
        Intent inner = started(main, MapActivity.class);
        assertTrue(inner.getBooleanExtra("isInner", false));
        // The longitude survives parceling as 117.70, within 1e-9.
        assertEquals(117.70, inner.<LatBean>getParcelableExtra("INNER").getLng(), 1e-9);
        tab.checkMap(PLACE);
        Intent out = started(main, MapActivity.class);
        assertTrue(out.getBooleanExtra("IS_OUT", false));
        assertEquals("古城", out.<LatBean>getParcelableExtra("INNER").getAddress());
        // The booking address is passed on unchanged as the url extra of ExtralWebActivity.
        tab.bookEvent("https://book.example/1");
        assertEquals("https://book.example/1", started(main, ExtralWebActivity.class).getStringExtra("url"));
        // hideDetail hides rp_main (GONE) and showDetail shows it again. Each is checked after
        // idle because the change is posted.
        tab.hideDetail();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.rp_main).getVisibility());
        tab.showDetail();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rp_main).getVisibility());
    }

    @Test
    public void loginBridgeKeepsTheUserAndLeavesTheLoginPages() {
        openTab(PORTAL);
        // History holds the portal, mine and login pages. Login is expected to call goBack twice.
        shadowOf(web).pushEntryToHistory(PORTAL);
        shadowOf(web).pushEntryToHistory(PORTAL + "/mine");
        shadowOf(web).pushEntryToHistory(PORTAL + "/login");
        tab.login("{\"id\":\"9\",\"jiguangTag\":\"tag9\",\"jiguangAlias\":\"alias9\"}");
        assertEquals("9", AppConfigKt.getUserId());
        assertEquals("alias9", AppConfigKt.getPushAlias());
        assertTrue(JPushInterface.getTags().contains("tag9"));
        assertEquals(2, shadowOf(web).getGoBackInvocations());

        // An empty payload clears the user id and the push tag.
        tab.login("");
        assertEquals("", AppConfigKt.getUserId());
        assertEquals("", AppConfigKt.getPushTag());
    }
}
