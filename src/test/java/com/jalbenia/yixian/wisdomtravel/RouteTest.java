/*
 * Drives the route planner opened from the home screen. People are chosen in a dialog, days from a
 * popup list and a budget on a seek bar, then make opens RouteDetailActivity from the intent the
 * planner started. The detail screen loads matching routes from the travel API, pages them with
 * load-more and refresh, and opens a route's web page. Its modify button finishes it, back to the
 * same planner, whose choice is then changed to one that matches nothing.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.ui.RouteActivity;
import com.jalbenia.yixian.wisdomtravel.ui.RouteDetailActivity;
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppTest;
import testutil.Await;
import testutil.RoutesUi;
import testutil.TabsKit;
import testutil.TravelApi;

@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppTest {

    /**
     * The popup's ListView is never laid out by a window here, so measure and layout give it child
     * views before the click. The row index doubles as position and id; row 3 yields "3天" below.
     */
    private static void pickDays(RouteActivity planner, int row) {
        planner.findViewById(R.id.ct_route_sleDay).performClick();
        ListView days = (ListView) planner.getPopWindow().getContentView();
        days.measure(0, 0);
        days.layout(0, 0, 500, 1000);
        days.performItemClick(days.getChildAt(row), row, row);
    }

    /**
     * setProgress reports the change with fromUser false, so the listener is also called by hand
     * with true, as a user drag would.
     */
    private static void budget(RouteActivity planner, int yuan) {
        SeekBar budget = planner.findViewById(R.id.seekBar_route);
        budget.setProgress(yuan);
        shadowOf(budget).getOnSeekBarChangeListener().onProgressChanged(budget, yuan, true);
    }

    /**
     * Clicks make and checks the started intent targets RouteDetailActivity. The detail screen is
     * then built from that intent, so the choice reaches it only through the intent.
     */
    private static RouteDetailActivity make(RouteActivity planner) {
        planner.findViewById(R.id.btn_makeRoute).performClick();
        Intent choice = shadowOf(planner).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), choice.getComponent().getClassName());
        return Robolectric.buildActivity(RouteDetailActivity.class, choice).setup().get();
    }

    @Test
    public void peopleDaysAndBudgetGiveTheMatchingRoutes() throws Exception {
        // Adds ten routes from this template, each for three days with a 2000 budget. They feed
        // the ten rows below, and none is expected to match the later two-day, 500 choice.
        TravelApi.add("informations", new JSONArray(TabsKit.list(
                "{\"id\":\"r%1$d\",\"type\":\"2\",\"theme\":\"Route %1$d\",\"contentImage\":\"blue\",\"dayGame\":\"3\",\"adult\":6,\"children\":2,\"budgetSum\":2000}", 10, 0)));
        RouteActivity planner = Robolectric.buildActivity(RouteActivity.class,
                TabsKit.fromHome(R.id.iv_map_home, RouteActivity.class)).setup().get();

        planner.findViewById(R.id.ct_route_sle_peple).performClick();
        Dialog people = ShadowDialog.getLatestDialog();
        // Net two adults and one child from these taps. Confirming must show the summary 2成人1儿童.
        for (int tap : new int[]{R.id.iv_add_adult_Route, R.id.iv_add_adult_Route, R.id.iv_add_adult_Route, R.id.iv_reduce_adult_Route,
                R.id.iv_add_child_Route, R.id.iv_add_child_Route, R.id.iv_reduce_child_route}) {
            people.findViewById(tap).performClick();
        }
        people.findViewById(R.id.btn_sure_dialog_route).performClick();
        assertEquals("2成人1儿童", ((TextView) planner.findViewById(R.id.tv_pepleSle)).getText().toString());
        pickDays(planner, 3);
        assertEquals("3天", ((TextView) planner.findViewById(R.id.tv_daySle)).getText().toString());
        budget(planner, 2500);

        RouteDetailActivity detail = make(planner);
        RecyclerView routes = detail.findViewById(R.id.rw_routeDetail);
        // The first page holds 10 rows, load-more makes 11, and a refresh goes back to the first
        // page's 10.
        Await.until(() -> routes.getAdapter().getItemCount() == 10);
        // The budget of 2500 is shown as a decimal, 2500.0.
        assertEquals("2成人1儿童，3天  2500.0预算", ((TextView) detail.findViewById(R.id.tv_sleInfo_detail)).getText().toString());
        TabsKit.pull(detail.findViewById(R.id.refrush_routeDetail), false);
        Await.until(() -> routes.getAdapter().getItemCount() == 11);
        // Lays the views out so the refresh layout and the recycler's view holders exist for the
        // next pull and click.
        TabsKit.layout();
        TabsKit.pull(detail.findViewById(R.id.refrush_routeDetail), true);
        Await.until(() -> routes.getAdapter().getItemCount() == 10);

        TabsKit.layout();
        routes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The first row opens WebActivity at a themeDetail address ending in t3.
        assertTrue(web.getStringExtra("url").endsWith("#/themeDetail/t3"));

        // the choice is changed: two days for 500 match nothing
        detail.findViewById(R.id.tv_modify_routeSle).performClick();
        // Modify finishes the detail screen, so the same planner instance is changed next.
        assertTrue(detail.isFinishing());
        pickDays(planner, 2);
        budget(planner, 500);
        RouteDetailActivity none = make(planner);
        // With no match, the error view shows and the adapter stays empty.
        Await.until(() -> none.findViewById(R.id.ll_route_showError).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.rw_routeDetail)).getAdapter().getItemCount());
    }
}
