/*
 * Tests the list screen ViewPointActivity, opened from two home entries. It loads a first page,
 * loads more on a pull, and each row or the search box starts a web page whose url extra ends in a
 * route. open builds the screen from the home entry intent, checks its title and waits until the
 * first page has the expected row count. clickRow brings a row into view, clicks it and returns
 * the url extra of the started activity.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.ui.ViewPointActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.Await;
import testutil.TabsKit;
import testutil.TravelApi;

@RunWith(RobolectricTestRunner.class)
public class ViewPointTest extends AppTest {

    private static Activity open(int entry, String title, int firstPage) {
        Activity screen = Robolectric.buildActivity(ViewPointActivity.class, TabsKit.fromHome(entry, ViewPointActivity.class)).setup().get();
        assertEquals(title, ((TextView) screen.findViewById(R.id.tv_hotpoint_title)).getText().toString());
        // The list fills asynchronously, so the count is awaited rather than read at once.
        Await.until(() -> list(screen).getAdapter().getItemCount() == firstPage);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.rw_viewPointFrg);
    }

    private static String clickRow(Activity screen, int row) {
        // Scrolling alone does not bind the row. The layout pass that follows gives it a view
        // holder, without which findViewHolderForAdapterPosition returns null.
        list(screen).scrollToPosition(row);
        TabsKit.layout();
        list(screen).findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(screen).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void scenicSpotsPageOnSearchAndOpenTheirPages() throws Exception {
        // Ten more articles are added to TravelApi. With them, the test expects a first page of 10
        // rows and 13 rows after one pull.
        TravelApi.add("articles", new JSONArray(TabsKit.list(
                "{\"id\":\"s%1$d\",\"categoryId\":\"1\",\"title\":\"Spot %1$d\",\"description\":\"d\",\"minImage\":\"blue\",\"score\":8}", 10, 0)));
        Activity screen = open(R.id.iv_tour_home, "热门景点", 10);
        // The pull on the refresh layout loads the next page, so the awaited count grows from 10
        // to 13.
        TabsKit.pull(screen.findViewById(R.id.refrush_viewPoint), false);
        Await.until(() -> list(screen).getAdapter().getItemCount() == 13);
        // Row 0 opens the detail route for article a1, not for one of the added s articles.
        assertTrue(clickRow(screen, 0).endsWith("#/detail1/a1"));

        // A click on the search box does not edit text here. It starts a web page on the search
        // result route.
        screen.findViewById(R.id.et_viewPoint).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").endsWith("#/searchresult"));
    }

    @Test
    public void hotelsListAndOpenTheirPages() {
        // Hotels use the same screen through another home entry. Two rows fill the first page, so
        // no paging is exercised.
        Activity screen = open(R.id.iv_hotel_home, "星级住宿", 2);
        assertTrue(clickRow(screen, 1).endsWith("#/detail2/h2"));
    }
}
