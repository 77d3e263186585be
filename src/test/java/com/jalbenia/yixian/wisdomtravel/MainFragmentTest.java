/*
 * Checks the home tab: its sections load from the travel API, the cached copy fills them when the
 * server is unreachable, hotel paging grows and refresh resets the lists, and each shortcut, page
 * and row launches the expected screen. Helpers read counts straight from the fragment's adapters
 * and pagers, and loaded() polls until every section has its expected size before a test goes on.
 * TabsKit.withoutServer switches server access off and on; each test that turns it off turns it
 * back on in a finally block so later tests see the server again.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.ar.ARActivity;
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean;
import com.jalbenia.yixian.wisdomtravel.fragment.MainFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.ThemeFragment;
import com.jalbenia.yixian.wisdomtravel.ui.ExtralWebActivity;
import com.jalbenia.yixian.wisdomtravel.ui.ImageViewActivity;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;
import com.jalbenia.yixian.wisdomtravel.ui.RouteActivity;
import com.jalbenia.yixian.wisdomtravel.ui.ViewPointActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerActivity;
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppTest;
import testutil.Await;
import testutil.TabsKit;
import testutil.TravelApi;

/** The home tab: its sections from the stand-in, the cache it falls back to, paging, refresh and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest extends AppTest {

    static MainFragment home(MainActivity activity) {
        // The home fragment sits at index 0 of the activity's fragment array.
        return (MainFragment) activity.getMFragments()[0];
    }

    private static int pages(MainActivity activity, int pagerId) {
        ViewPager pager = activity.findViewById(pagerId);
        // Returns 0 until the pager has an adapter, so the polling in loaded() can call it before
        // the data arrives.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private static int themeRows(MainFragment home) {
        int rows = 0;
        for (ThemeFragment theme : home.getFragments()) {
            // Each theme list counts its items minus its header rows, so only tour rows are summed
            // across all day tabs.
            rows += theme.getThemeAdapter().getItemCount() - theme.getThemeAdapter().getHeaderLayoutCount();
        }
        return rows;
    }

    /** The data file's home: two loop banners, three spots, two hotels, three raiders, three city pictures (and the header). */
    private static MainFragment loaded(MainActivity activity, int hotels, int pictures) {
        MainFragment home = home(activity);
        // The impress list holds one header row plus the pictures, so 3 pictures give a count of
        // 4; the raiders and hot spots are fixed at 3, while the hotel page count varies by test.
        Await.until(() -> home.getImpressAdapter().getItemCount() == pictures + 1 && home.getRaidAdapter().getItemCount() == 3
                && pages(activity, R.id.pager_hotel) == hotels && pages(activity, R.id.pager_hot_viewPoint) == 3);
        // The two loop banners show as a total page count of "/2".
        assertEquals("/2", ((TextView) activity.findViewById(R.id.tv_totalPage_mainFrg)).getText().toString());
        return home;
    }

    @Test
    public void homeLoadsEverySectionAndWithoutTheServerShowsTheCachedOnes() {
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment home = loaded(online, 2, 3);
        // Across all day tabs there are 3 tour rows once the theme lists fill.
        Await.until(() -> themeRows(home) == 3);
        assertEquals("18", ((TextView) online.findViewById(R.id.tv_warm_weather)).getText().toString());
        assertEquals("晴", ((TextView) online.findViewById(R.id.tv_weather_cold)).getText().toString());

        TabsKit.withoutServer(true);
        try {
            // Without the server a new activity must still reach the same section sizes, which can
            // only come from the cache.
            MainFragment cached = loaded(Robolectric.buildActivity(MainActivity.class).setup().get(), 2, 3);
            Await.until(() -> themeRows(cached) > 0);
            // A short idle lets any late list update land before each day's rows are checked.
            Await.idleFor(300);
            // each day's tab shows only its own tours from the cache
            for (int day = 1; day <= 3; day++) {
                ThemeFragment theme = cached.getFragments().get(day - 1);
                // getItem returns null past the last row, which ends the loop.
                for (int i = 0; theme.getThemeAdapter().getItem(i) != null; i++) {
                    assertEquals(String.valueOf(day), theme.getThemeAdapter().getItem(i).getDayGame());
                }
            }
        } finally {
            TabsKit.withoutServer(false);
        }
    }

    @Test
    public void hotelsPageOnRefreshReloadsTheFirstPagesAndAFailedPageClosesItsDialog() throws Exception {
        JSONArray hotels = new JSONArray();
        // The loop adds ids h3 to h13, eleven hotels; with the data file's two that makes 13 in
        // all.
        for (int i = 3; i <= 13; i++) {
            hotels.put(new JSONObject().put("id", "h" + i).put("categoryId", "2").put("title", "Inn " + i).put("minImage", "red").put("price", 90).put("avgPrice", "90"));
        }
        TravelApi.add("articles", hotels);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only 10 hotel pages show at first although 13 exist, so the first load stops at ten.
        MainFragment home = loaded(activity, 10, 3);
        ViewPager pager = activity.findViewById(R.id.pager_hotel);
        // Moving to the last page, index 9, makes the fragment fetch the next page, and the list
        // then grows to 13.
        pager.setCurrentItem(9);
        Await.until(() -> home.getHotelList().size() == 13);

        // One more resource of type 5 is added, so after refresh the pictures become 4 and the
        // impress count, with its header, becomes 5.
        TravelApi.add("resources", new JSONArray().put(new JSONObject("{\"id\":\"r5\",\"resourceType\":5,\"resourceSecondType\":1,\"resourceThirdType\":\"1\",\"resourceCode\":\"red\"}")));
        TabsKit.pull(activity.findViewById(R.id.smart_refrush), true);
        Await.until(() -> home.getImpressAdapter().getItemCount() == 5);
        // After refresh the hotel list is back to the first 10, not the 13 loaded before.
        assertEquals(10, home.getHotelList().size());

        TabsKit.withoutServer(true);
        try {
            // Paging to the end again now fails; after one second of idling, the loading dialog
            // must no longer be showing.
            pager.setCurrentItem(9);
            Await.idleFor(1000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TabsKit.withoutServer(false);
        }
    }

    @Test
    public void theShortcutsPagesAndRowsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment home = loaded(activity, 2, 3);
        // The layout pass creates the pager children and list rows that the shortcut table reaches
        // into.
        TabsKit.layout();
        // Launches made while the activity was starting are cleared, so each nextStarted() returns
        // the launch caused by its own click.
        TabsKit.nextStartedClear();
        String h5 = "https://travel.example/#/";
        // Each entry is a view or a view id, the activity it must start, and what to check in the
        // intent: a String is the url extra, an Integer is the type or index extra, and null means
        // no extra check.
        Object[][] shortcuts = {
                {R.id.et_mainFrg_search, WebActivity.class, h5 + "searchresult"},
                {R.id.iv_scan_mainFrg, ARActivity.class, null},
                {R.id.iv_tour_home, ViewPointActivity.class, 0},
                {R.id.iv_hotel_home, ViewPointActivity.class, 1},
                {R.id.iv_mall_home, WebActivity.class, h5 + "nearby"},
                {R.id.iv_map_home, RouteActivity.class, null},
                {R.id.iv_fun_home, WebActivity.class, h5 + "villageChannel"},
                {R.id.btn_moreRaider, WebActivity.class, h5 + "travelStrategy"},
                {R.id.ivMore_hot, WebActivity.class, h5 + "scenicList"},
                {R.id.iv_More_hotel, WebActivity.class, h5 + "HotelList"},
                {R.id.iv_impress_head_item, WebActivity.class, h5 + "HandDraw"},
                {R.id.iv_party_main, WebActivity.class, h5 + "business"},
                {R.id.iv_volunteer_main, VolunteerActivity.class, null},
                {((ViewPager) activity.findViewById(R.id.banner_HotLatest_mainFrg)).getChildAt(0), ExtralWebActivity.class, h5 + "bannerSpring"},
                {((ViewPager) activity.findViewById(R.id.banner_HotLatest_mainFrg)).getChildAt(1), WebActivity.class, "http://travel.example/#/bannerLake"},
                {((ViewPager) activity.findViewById(R.id.pager_hot_viewPoint)).getChildAt(0), WebActivity.class, h5 + "detail1/a1"},
                {((RecyclerView) activity.findViewById(R.id.rw_raider_main)).getChildAt(0), WebActivity.class,
                        "https://h5.county-travel.example/#/travelStrategy/travelStrategyInfo/s1"},
                {home.getFragments().get(0).getLayoutRes(), WebActivity.class, "https://portal.travel.example/#/themelist"},
                {((RecyclerView) activity.findViewById(R.id.rw_more_impress)).findViewHolderForAdapterPosition(2).itemView, ImageViewActivity.class, 1}};
        Intent started = null;
        for (Object[] shortcut : shortcuts) {
            // An Integer entry is looked up as a view id, so the value from the first theme
            // fragment's getLayoutRes is used as an id.
            View view = shortcut[0] instanceof View ? (View) shortcut[0] : activity.findViewById((Integer) shortcut[0]);
            view.performClick();
            started = TabsKit.nextStarted();
            assertEquals(((Class<?>) shortcut[1]).getName(), started.getComponent().getClassName());
            if (shortcut[2] instanceof String) assertEquals(shortcut[2], started.getStringExtra("url"));
            // The picture viewer's number is read as "index" and every other Integer as "type";
            // the impress row at adapter position 2 must give index 1 because position 0 is the
            // header.
            if (shortcut[2] instanceof Integer) assertEquals(shortcut[2], started.getIntExtra(shortcut[1] == ImageViewActivity.class ? "index" : "type", -1));
        }
        // the picture viewer gets the loaded pictures
        assertEquals(3, ((CityPicBean) started.getSerializableExtra("Datas")).getData().size());
        assertTrue(started.getComponent().getClassName().endsWith("ImageViewActivity"));
    }
}
