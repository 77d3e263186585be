/*
 * Tests the map screen as the H5 page's bridge calls open it, with the Baidu place and route
 * searches and the navigation planner replaced by shadows that record each request. A fixed GPS
 * fix at HERE, set before every test, is the route start unless a test picks another one. Each
 * test opens a WebActivity, calls one bridge method, opens the MapActivity it started, then clicks
 * views and checks the texts, the map target, the overlays and the last recorded search option.
 * Search screens are run separately, and their results are handed back to the map with
 * receiveResult, as the platform would. Reflection reads BaiduMap's private overlay list and
 * marker listener to count and tap markers.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.BaiduTestShadows.last;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.jalbenia.yixian.wisdomtravel.ui.BNGuideActivity;
import com.jalbenia.yixian.wisdomtravel.ui.BNaviGuideActivity;
import com.jalbenia.yixian.wisdomtravel.ui.BusRouteActivity;
import com.jalbenia.yixian.wisdomtravel.ui.MapActivity;
import com.jalbenia.yixian.wisdomtravel.ui.SearchActivity;
import com.jalbenia.yixian.wisdomtravel.ui.WNaviGuideActivity;
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Await;
import testutil.BaiduTestShadows;
import testutil.WebMapScreenTest;

/**
 * The map as its callers open it, over the Baidu search stand-ins (places from their places.json,
 * straight route lines); the navigation engines plan any route with both ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BaiduTestShadows.Places.class, BaiduTestShadows.Routes.class, BaiduTestShadows.Drive.class,
        MapScreensTest.RxOnRobolectric.class},
        instrumentedPackages = {"com.baidu", "rx.internal.util"})
public class MapScreensTest extends WebMapScreenTest {
    // Bridge calls pass this place; its coordinates are the same as THERE, the usual route end.
    private static final String PLACE = "{\"lat\":39.10,\"lng\":117.25,\"address\":\"古城\"}";
    // The GPS fix at HERE is the start of every route that no test replaces.
    private static final LatLng HERE = new LatLng(39.12, 117.20);
    private static final LatLng THERE = new LatLng(39.10, 117.25);
    // STATION is where the searched station lies; the route must start there once it is picked.
    private static final LatLng STATION = new LatLng(39.1365, 117.2105);

    // Kept in a field so a test can switch the GPS provider off after the fix is set.
    private LocationManager locations;

    /**
     * RxJava 1 (SearchActivity's debounce) reads the Android version through the JVM's class loader,
     * whose uninstrumented android.os.Build cannot start here; it gets the sandbox's instead.
     */
    @Implements(className = "rx.internal.util.PlatformDependent")
    public static class RxOnRobolectric {
        @Implementation
        protected static int resolveAndroidApiVersion() {
            // The sandbox's SDK_INT is returned in place of the version lookup; the
            // rx.internal.util entry in instrumentedPackages is what lets this shadow apply.
            return Build.VERSION.SDK_INT;
        }
    }

    @Before
    public void fixHere() {
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(HERE.latitude);
        fix.setLongitude(HERE.longitude);
        fix.setTime(System.currentTimeMillis());
        // The fix is stored as the last known GPS location, which the map uses as its starting
        // position.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the map as the H5 page's bridge does, once the first fix is in. */
    private MapActivity openMap(Consumer<WebActivity> bridge) {
        // The WebActivity is opened on a page url; the bridge call then makes it start the
        // MapActivity, whose intent started() picks up.
        WebActivity web = open(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", "https://h5.travel.example/"));
        bridge.accept(web);
        MapActivity map = open(MapActivity.class, started(web, MapActivity.class));
        // Idling lets the map's first searches and drawing finish before the test looks at it.
        idle();
        return map;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The row of a list, laid out. */
    private static View row(Activity screen, int list, int position) {
        RecyclerView rows = screen.findViewById(list);
        // Without an exact measure and layout the RecyclerView has no child views, and getChildAt
        // would find nothing.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildAt(position);
    }

    private static int rows(Activity screen, int list) {
        // Counts the adapter's items, so rows need not be laid out.
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    /** The last driving search, as "start → end". */
    private static String drive() {
        // last() returns the most recent DrivingRoutePlanOption that the shadows recorded.
        DrivingRoutePlanOption option = last(DrivingRoutePlanOption.class);
        return at(option.from) + " → " + at(option.to);
    }

    private static String at(PlanNode node) {
        // Doubles print through string concatenation, so a longitude of 117.20 prints as 117.2;
        // tests build expected values with these same helpers.
        return node.location.latitude + "," + node.location.longitude;
    }

    private static String at(LatLng point) {
        return point.latitude + "," + point.longitude;
    }

    private static BaiduMap baidu(MapActivity map) {
        return ((MapView) map.findViewById(R.id.mapView)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> overlays(MapActivity map) throws Exception {
        // overlays is a private field of BaiduMap, so reflection reads the list of what the map
        // has drawn.
        Field overlays = BaiduMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        return (List<Object>) overlays.get(baidu(map));
    }

    /** Taps a marker the way the map reports a tap to its listener. */
    private static void tapMarker(MapActivity map, int index) throws Exception {
        // The marker listener is private too; calling it directly copies how the map reports a
        // tap.
        Field listener = BaiduMap.class.getDeclaredField("markerClickListener");
        listener.setAccessible(true);
        ((BaiduMap.OnMarkerClickListener) listener.get(baidu(map))).onMarkerClick((Marker) overlays(map).get(index));
        idle();
    }

    /** Types into the search box and waits for the debounced search's places. */
    private static SearchActivity search(Intent request, String... keystrokes) {
        SearchActivity search = open(SearchActivity.class, request);
        EditText box = search.findViewById(R.id.et_search_detail);
        // The count before typing lets the wait below tell a new search from earlier ones.
        int before = BaiduTestShadows.searches.size();
        for (String text : keystrokes) {
            // Each setText acts as one keystroke; the debounce lets only the pause after the last
            // one start a search.
            box.setText(text);
        }
        // Waits for both a new recorded search and at least one result row.
        Await.until(() -> BaiduTestShadows.searches.size() > before && rows(search, R.id.rw_searchDetail) > 0);
        return search;
    }

    @Test
    public void nearbyPlacesFillThePagerAndMapAndTheChosenOneIsRoutedByCar() throws Exception {
        MapActivity map = openMap(web -> web.nearby("停车场"));
        ViewPager pager = map.findViewById(R.id.pager_route);
        // Three nearby places give three pager pages and three markers.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, overlays(map).size());
        assertEquals("南门停车场", text(pager.getChildAt(0), R.id.tv_ads_nearby_item));
        assertEquals("景区停车场", text(pager.getChildAt(2), R.id.tv_ads_nearby_item));
        assertEquals("39.118,117.195", at(baidu(map).getMapStatus().target));

        click(map, R.id.iv_back_next);
        // Next moves to page 1, and the map target moves to the same point the car route later
        // ends at.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("39.13,117.205", at(baidu(map).getMapStatus().target));
        click(map, R.id.iv_back_next);
        // On the last page the next button is hidden.
        assertEquals(View.GONE, map.findViewById(R.id.iv_back_next).getVisibility());
        click(map, R.id.iv_back_pre);
        assertEquals(1, pager.getCurrentItem());
        tapMarker(map, 0);
        // Tapping marker 0 brings the pager back to page 0.
        assertEquals(0, pager.getCurrentItem());

        // The start button on page 1 opens the route panel for that place and plans a drive from
        // HERE to it.
        pager.getChildAt(1).findViewById(R.id.btn_start_nearby).performClick();
        idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.rt_map_Sle).getVisibility());
        assertEquals("北门停车场", text(map, R.id.tv_name_Sle_route));
        assertEquals(at(HERE) + " → 39.13,117.205", drive());
        assertEquals("1.19公里", text(row(map, R.id.rw_driver, 0), R.id.tv_distance_driver_item));
    }

    @Test
    public void nearbyWithoutPlacesSaysSoAndCloses() {
        MapActivity map = openMap(web -> web.nearby("加油站"));
        // With no places found the map shows a toast and finishes.
        assertEquals("暂无相关信息", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }

    @Test
    public void routeSheetShowsEachModesLineAndATransitLineOpensItsStops() {
        MapActivity map = openMap(web -> web.nearbyNavigation(PLACE));
        // The place bridge call opens the route sheet with the place name, car time and distance.
        assertEquals(View.VISIBLE, map.findViewById(R.id.ct_dialog_map).getVisibility());
        assertEquals("古城", text(map, R.id.tv_name_route_item));
        assertEquals("开车: 8分钟", text(map, R.id.tv_time_route));
        assertEquals("距离目的地 4.85公里", text(map, R.id.tv_destination_route_item));

        // Opening the route item shows the mode panel; each radio button below switches the mode
        // and its time and distance.
        click(map, R.id.ll_route_item);
        assertEquals("古城", text(map, R.id.tv_name_Sle_route));
        View car = row(map, R.id.rw_driver, 0);
        assertEquals("8分钟", text(car, R.id.tv_time_driver_item));
        assertEquals("4.85公里", text(car, R.id.tv_distance_driver_item));
        click(map, R.id.rb_walk);
        assertEquals("1小时7分钟", text(map, R.id.tv_time_bike_BikeFrg));
        assertEquals("4.85公里", text(map, R.id.tv_distance_bikeFrg));
        click(map, R.id.rb_bike);
        assertEquals("20分钟", text(map, R.id.tv_time_bike_BikeFrg));

        click(map, R.id.rb_bus);
        View bus = row(map, R.id.rw_bus, 0);
        assertEquals("公交专线", text(bus, R.id.tv_bus_info_item));
        assertEquals("16分钟", text(bus, R.id.tv_time_bus_item));
        // Tapping the bus row starts BusRouteActivity; row 1 of its list is the ride step with the
        // stop count.
        bus.performClick();
        BusRouteActivity line = open(BusRouteActivity.class, started(map, BusRouteActivity.class));
        assertEquals("我的位置 → 古城", text(line, R.id.publico_include_tv_title));
        assertEquals("16分钟 · 4.85公里", text(line, R.id.tv_summary_bus_route));
        assertEquals("乘公交专线，经过6站下车", text(row(line, R.id.rw_bus_route, 1), R.id.tv_routeNode_item));
    }

    @Test
    public void pickedStartAndSwapReplanTheRouteAndALeftSearchKeepsThePlan() throws Exception {
        MapActivity map = openMap(web -> web.checkMap(PLACE));
        click(map, R.id.ll_route_item);
        // After this click the end field holds the place name, and the start field opens a search.
        click(map, R.id.tv_MyPosition_Sle);
        assertEquals("古城", text(map, R.id.et_terminal_route_map));
        click(map, R.id.et_position_mine_map);
        Intent request = started(map, SearchActivity.class);
        int before = BaiduTestShadows.searches.size();
        SearchActivity search = search(request, "火", "火车", "火车站");
        // The extra 700 ms idle proves no late search follows the three keystrokes.
        Await.idleFor(700);
        assertEquals("one search once typing pauses", before + 1, BaiduTestShadows.searches.size());
        assertEquals("nearest first, within 100 km", 2, rows(search, R.id.rw_searchDetail));
        row(search, R.id.rw_searchDetail, 0).performClick();
        assertTrue(search.isFinishing());
        // The search's result is handed back to the map, which then shows the picked name and
        // replans from STATION.
        shadowOf(map).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertEquals("天津火车站", text(map, R.id.et_position_mine_map));
        assertEquals(at(STATION) + " → " + at(THERE), drive());
        assertEquals("5.30公里", text(row(map, R.id.rw_driver, 0), R.id.tv_distance_driver_item));

        // Swapping exchanges the two fields and replans the drive in reverse.
        click(map, R.id.iv_switch_route);
        assertEquals("古城", text(map, R.id.et_position_mine_map));
        assertEquals("天津火车站", text(map, R.id.et_terminal_route_map));
        assertEquals(at(THERE) + " → " + at(STATION), drive());

        int searches = BaiduTestShadows.searches.size();
        click(map, R.id.et_terminal_route_map);
        request = started(map, SearchActivity.class);
        ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class, request).setup();
        // Leaving the search with back returns no place, so no search is made, the plan stays as
        // it was and the overlay count stays at 2.
        left.get().onBackPressed();
        shadowOf(map).receiveResult(request, shadowOf(left.get()).getResultCode(), shadowOf(left.get()).getResultIntent());
        idle();
        assertEquals(searches, BaiduTestShadows.searches.size());
        assertEquals(at(THERE) + " → " + at(STATION), drive());
        assertEquals(2, overlays(map).size());

        click(map, R.id.iv_switch_route);
        // After swapping back, the route panel shows the picked start, and the bus mode must plan
        // from STATION to THERE as well.
        click(map, R.id.tv_route);
        assertEquals("天津火车站", text(map, R.id.tv_MyPosition_Sle));
        click(map, R.id.rb_bus);
        TransitRoutePlanOption transit = last(TransitRoutePlanOption.class);
        assertEquals("other modes keep the pick", at(STATION) + " → " + at(THERE), at(transit.from) + " → " + at(transit.to));
    }

    @Test
    public void walkBikeAndCarStartTheirGuidance() {
        MapActivity map = openMap(web -> web.checkMap(PLACE));
        click(map, R.id.ll_route_item);
        // Starting car navigation plans through the navigation shadow and starts BNGuideActivity
        // with HERE as start node; recorded node 1 is the end, THERE.
        row(map, R.id.rw_driver, 0).findViewById(R.id.tv_item_startNav).performClick();
        idle();
        Intent guidance = started(map, BNGuideActivity.class);
        BNRoutePlanNode start = (BNRoutePlanNode) guidance.getSerializableExtra(MapActivity.ROUTE_PLAN_NODE);
        assertEquals(HERE.longitude, start.getLongitude(), 1e-9);
        assertEquals(THERE.latitude, BaiduTestShadows.naviNodes.get(1).getLatitude(), 1e-9);
        // The guidance screen is kept alive, so a second tap must start nothing until it is
        // destroyed.
        ActivityController<BNGuideActivity> guide = Robolectric.buildActivity(BNGuideActivity.class, guidance).setup();
        row(map, R.id.rw_driver, 0).findViewById(R.id.tv_item_startNav).performClick();
        idle();
        assertNull("one driving guidance at a time", shadowOf(map).getNextStartedActivity());
        guide.destroy();

        // The bike mode's start opens BNaviGuideActivity and the walk mode's start opens
        // WNaviGuideActivity.
        click(map, R.id.rb_bike);
        click(map, R.id.tv_start_bikeFrg);
        open(BNaviGuideActivity.class, started(map, BNaviGuideActivity.class));
        click(map, R.id.rb_walk);
        click(map, R.id.tv_start_bikeFrg);
        open(WNaviGuideActivity.class, started(map, WNaviGuideActivity.class));
    }

    @Test
    public void innerModeWalksToThePlaceAndSearchesInsideTheSpot() {
        MapActivity map = openMap(web -> web.internalNavigation("{\"lat\":39.16,\"lng\":117.748}"));
        // The inner bridge call shows the single walk panel; with no name the end is shown as its
        // coordinates, and time and distance are for walking from HERE.
        assertEquals(View.VISIBLE, map.findViewById(R.id.ct_singleWalk).getVisibility());
        assertEquals("(39.16,117.748)", text(map, R.id.tv_singleWalk_terninal));
        assertEquals("10小时59分钟", text(map, R.id.tv_singTime_walk));
        assertEquals("47.47公里", text(map, R.id.tv_distance_singleWalk));
        click(map, R.id.tv_start_nav_singleWalk);
        started(map, WNaviGuideActivity.class);

        // Changing the start opens a search; one keystroke gives two nearby results, the first
        // named in the row checked below.
        click(map, R.id.tv_myPositon_singleWalk);
        click(map, R.id.et_position_mine_map);
        SearchActivity search = search(started(map, SearchActivity.class), "门");
        assertEquals(2, rows(search, R.id.rw_searchDetail));
        assertEquals("景区东门", text(row(search, R.id.rw_searchDetail, 0), R.id.name_MyPositionStart_item));
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() {
        // GPS is switched off before the map opens, so the map asks through a dialog; its positive
        // button opens the location settings and the map finishes.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity map = openMap(web -> web.checkMap(PLACE));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在设置中打开GPS定位权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
        assertTrue(map.isFinishing());
    }
}
