package testutil;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadows over the Baidu stand-ins (use with instrumentedPackages = "com.baidu"): POI and route
 * searches are recorded in {@link #searches}; POI searches find {@link #places} when a test sets
 * them, the rest is answered by the stand-in; the navigation engines plan the route they are given,
 * so the app's guidance screens start.
 */
public final class BaiduTestShadows {

    /** The options of the POI and route searches made, in order. */
    public static final List<Object> searches = new CopyOnWriteArrayList<>();
    /** The places POI searches find; null leaves the answer to the stand-in. */
    public static List<PoiInfo> places;
    /** The points of the last driving navigation launched. */
    public static List<BNRoutePlanNode> naviNodes;

    /** The last search made, of the given kind. */
    public static <T> T last(Class<T> kind) {
        org.junit.Assert.assertTrue("no searches", !searches.isEmpty());
        return kind.cast(searches.get(searches.size() - 1));
    }

    @Implements(PoiSearch.class)
    public static class Places {
        @RealObject
        private PoiSearch real;

        @Implementation
        public boolean searchNearby(PoiNearbySearchOption option) {
            searches.add(option);
            return places == null ? reflector(RealPlaces.class, real).searchNearby(option) : find();
        }

        @Implementation
        public boolean searchInBound(PoiBoundSearchOption option) {
            searches.add(option);
            return places == null ? reflector(RealPlaces.class, real).searchInBound(option) : find();
        }

        private boolean find() {
            PoiResult result = new PoiResult();
            result.allPoi = places;
            OnGetPoiSearchResultListener listener = reflector(RealPlaces.class, real).getListener();
            return new Handler(Looper.getMainLooper()).post(() -> listener.onGetPoiResult(result));
        }
    }

    @ForType(PoiSearch.class)
    interface RealPlaces {
        @Direct
        boolean searchNearby(PoiNearbySearchOption option);

        @Direct
        boolean searchInBound(PoiBoundSearchOption option);

        @Accessor("listener")
        OnGetPoiSearchResultListener getListener();
    }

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

    @Implements(WalkNavigateHelper.class)
    public static class Walk {
        @Implementation
        public void routePlanWithParams(WalkNaviLaunchParam param, IWRoutePlanListener listener) {
            new Handler(Looper.getMainLooper()).post(listener::onRoutePlanSuccess);
        }
    }

    @Implements(BikeNavigateHelper.class)
    public static class Bike {
        @Implementation
        public void routePlanWithParams(BikeNaviLaunchParam param, IBRoutePlanListener listener) {
            new Handler(Looper.getMainLooper()).post(listener::onRoutePlanSuccess);
        }
    }

    @Implements(BaiduNaviManager.class)
    public static class Drive {
        @Implementation
        public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                       boolean isSimulation, BaiduNaviManager.RoutePlanListener listener) {
            naviNodes = nodes;
            return new Handler(Looper.getMainLooper()).post(listener::onJumpToNavigator);
        }
    }
}
