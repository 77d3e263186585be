/*
 * Checks the community tab's three child lists, each shown by one tab of the tab layout. Items are
 * first added to the travel API. For each tab in turn the test waits for ten rows and loads an
 * eleventh, then switches the shared sort popup to time order. It checks the list restarts from
 * its first page with the newest item first, refreshes, and clicks the first row to read the url
 * of the started screen. Each row of the tabs table holds one adapter with its refresh layout, its
 * first ids before and after sorting, its recycler and its detail address.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalbenia.yixian.wisdomtravel.fragment.CulturalTravelFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.LocalInfoFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.RaiderFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.SocialNewFragment;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.Await;
import testutil.TabsKit;
import testutil.TravelApi;

/** The community tab: its three lists, their load-more and refresh, the sort chosen on each tab and an item's page. */
@RunWith(RobolectricTestRunner.class)
public class SocialNewFragmentTest extends AppTest {

    /** Adds items to a list of the stand-in, newer than the data file's and without weight, the newest last. */
    private static void addNewer(String list, String prefix, int n, String timeKey, String type) throws Exception {
        // Ids run prefix1..prefixn with times 1800000000000 + i, so prefix+n is the newest. For
        // example, x8 is the newest raider, the table's first id after sorting. A null type
        // removes the key in JSONObject.put, so raiders and activities carry none.
        JSONArray items = new JSONArray();
        for (int i = 1; i <= n; i++) {
            items.put(new JSONObject().put("id", prefix + i).put(timeKey, 1800000000000L + i).put("weight", 0).put("type", type)
                    .put("activityEndTime", 1800000100000L).put("activityPrice", 0));
        }
        TravelApi.add(list, items);
    }

    private static String firstId(BaseQuickAdapter<?, ?> adapter) throws Exception {
        // Each list holds a different bean class, so getId is found by reflection and one helper
        // serves all three adapters.
        Object item = adapter.getItem(0);
        return (String) item.getClass().getMethod("getId").invoke(item);
    }

    private static void rows(BaseQuickAdapter<?, ?> adapter, int count) {
        // Blocks until the adapter holds exactly count rows.
        Await.until(() -> adapter.getItemCount() == count);
    }

    @Test
    public void eachListPagesTakesTheSortChosenOnItsTabRefreshesAndOpensAnItem() throws Exception {
        TabsKit.clearBus();
        addNewer("strategies", "x", 8, "createDate", null);
        addNewer("activities", "w", 9, "activityStartTime", null);
        addNewer("informations", "n", 9, "createDate", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rn_community).performClick();
        TabsKit.layout();
        // Slot 2 of getMFragments is the community fragment. Its child fragments 0, 1 and 2 back
        // the three tabs.
        SocialNewFragment social = (SocialNewFragment) activity.getMFragments()[2];
        Object[][] tabs = {
                {((RaiderFragment) social.getFragments().get(0)).getAdapter(), R.id.refrush_raider, "s1", "x8", R.id.rw_raider_social,
                        "https://web.travel.example/#/travelStrategy/travelStrategyInfo/x8"},
                {((CulturalTravelFragment) social.getFragments().get(1)).getAdapter(), R.id.refrush_local, "c1", "w9", R.id.rw_local_social,
                        "https://web.tourism-portal.example/#/detail3/w9"},
                {((LocalInfoFragment) social.getFragments().get(2)).getAdapter(), R.id.refrush_localInfo, "n2", "n9", R.id.rw_localInfo,
                        "https://web.travel.example/#/newsDetail/n9"}};
        for (int tab = 0; tab < tabs.length; tab++) {
            ((TabLayout) activity.findViewById(R.id.tab_community)).getTabAt(tab).select();
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) tabs[tab][0];
            int list = (Integer) tabs[tab][1];
            rows(adapter, 10);
            // In the default order the older data leads: s1, c1 or n2 comes first, not an added
            // item.
            assertEquals(tabs[tab][2], firstId(adapter));
            // Load-more appends the second page: ten rows become eleven.
            TabsKit.pull(activity.findViewById(list), false);
            rows(adapter, 11);

            // the time order, chosen after a second page: the list starts again from its first page, newest first
            activity.findViewById(R.id.btn_sort_community).performClick();
            TabsKit.layout();
            ListView choices = (ListView) social.getPopWindow().getContentView();
            // Picks position 1 of the sort popup. The checks below expect time order and a closed
            // popup.
            choices.performItemClick(choices.getChildAt(1), 1, 1);
            String newest = (String) tabs[tab][3];
            Await.until(() -> firstId(adapter).equals(newest));
            rows(adapter, 10);
            assertFalse(social.getPopWindow().isShowing());

            // Refreshing after the sort keeps time order. After 300 ms idle, a late reload would
            // have shown, yet there are still ten rows with the newest first.
            TabsKit.pull(activity.findViewById(list), true);
            Await.idleFor(300);
            assertEquals(10, adapter.getItemCount());
            assertEquals(newest, firstId(adapter));

            TabsKit.layout();
            // Drops earlier starts so nextStarted returns the screen this row click opens.
            TabsKit.nextStartedClear();
            ((RecyclerView) activity.findViewById((Integer) tabs[tab][4])).findViewHolderForAdapterPosition(0).itemView.performClick();
            // Each list opens its own detail address, ending with the newest item's id.
            assertEquals(tabs[tab][5], TabsKit.nextStarted().getStringExtra("url"));
        }
    }
}
