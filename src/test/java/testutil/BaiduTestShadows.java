package testutil;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadows over the Baidu stand-ins (use with instrumentedPackages = "com.baidu"): POI and route
 * searches are recorded in {@link #searches} and the driving navigation's points in
 * {@link #naviNodes}; the stand-ins answer them.
 */
public final class BaiduTestShadows {

    /** The options of the POI and route searches made, in order. */
    public static final List<Object> searches = new CopyOnWriteArrayList<>();
    /** The points of the last driving navigation launched. */
    public static List<BNRoutePlanNode> naviNodes;

    /** The last search made, of the given kind. */
    public static <T> T last(Class<T> kind) {
        // An empty list fails with this message rather than an index error.
        org.junit.Assert.assertTrue("no searches", !searches.isEmpty());
        // Only the newest entry is looked at, with no search back for the kind. For example,
        // last(WalkingRoutePlanOption.class) right after a driving search throws
        // ClassCastException.
        return kind.cast(searches.get(searches.size() - 1));
    }

    /**
     * Records the options of nearby and in-bound POI searches, then runs the real search.
     */
    @Implements(PoiSearch.class)
    public static class Places {
        @RealObject
        private PoiSearch real;

        @Implementation
        public boolean searchNearby(PoiNearbySearchOption option) {
            searches.add(option);
            // @Direct calls the real method past this shadow; calling real.searchNearby here would
            // re-enter the shadow and recurse.
            return reflector(RealPlaces.class, real).searchNearby(option);
        }

        @Implementation
        public boolean searchInBound(PoiBoundSearchOption option) {
            searches.add(option);
            return reflector(RealPlaces.class, real).searchInBound(option);
        }
    }

    /**
     * Reflector view of PoiSearch used to reach its real methods.
     */
    @ForType(PoiSearch.class)
    interface RealPlaces {
        @Direct
        boolean searchNearby(PoiNearbySearchOption option);

        @Direct
        boolean searchInBound(PoiBoundSearchOption option);
    }

    /**
     * Records the options of driving, transit, walking and cycling route searches, in the same
     * list as the POI searches.
     */
    @Implements(RoutePlanSearch.class)
    public static class Routes {
        @RealObject
        private RoutePlanSearch real;

        @Implementation
        public boolean drivingSearch(DrivingRoutePlanOption option) {
            searches.add(option);
            return reflector(Real.class, real).drivingSearch(option);
        }

        @Implementation
        public boolean transitSearch(TransitRoutePlanOption option) {
            searches.add(option);
            return reflector(Real.class, real).transitSearch(option);
        }

        @Implementation
        public boolean walkingSearch(WalkingRoutePlanOption option) {
            searches.add(option);
            return reflector(Real.class, real).walkingSearch(option);
        }

        @Implementation
        public boolean bikingSearch(BikingRoutePlanOption option) {
            searches.add(option);
            return reflector(Real.class, real).bikingSearch(option);
        }
    }

    @ForType(RoutePlanSearch.class)
    interface Real {
        @Direct
        boolean drivingSearch(DrivingRoutePlanOption option);

        @Direct
        boolean transitSearch(TransitRoutePlanOption option);

        @Direct
        boolean walkingSearch(WalkingRoutePlanOption option);

        @Direct
        boolean bikingSearch(BikingRoutePlanOption option);
    }

    /**
     * Keeps the points of the navigation launch, then lets the real manager launch it.
     */
    @Implements(BaiduNaviManager.class)
    public static class Drive {
        @RealObject
        private BaiduNaviManager real;

        @Implementation
        public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                       boolean isSimulation, BaiduNaviManager.RoutePlanListener listener) {
            // The caller's list is stored as given, and each launch replaces the one before.
            naviNodes = nodes;
            return reflector(RealDrive.class, real).launchNavigator(activity, nodes, preference, isSimulation, listener);
        }
    }

    @ForType(BaiduNaviManager.class)
    interface RealDrive {
        @Direct
        boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isSimulation,
                                BaiduNaviManager.RoutePlanListener listener);
    }
}
