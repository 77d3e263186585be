/*
 * Shows a Baidu map around the device's location, runs keyword searches for nearby places, plans
 * driving, transit, walking or biking routes, and hands the chosen route to walk, bike or car
 * navigation. Location fixes arrive every second in MyLocationListener and update mCurrentLat and
 * mCurrentLon; the first fix sets startNode and starts the mode-specific work chosen by the intent
 * flags. Route searches report back through the OnGetRoutePlanResultListener callbacks, which draw
 * an overlay and swap a route fragment into rw_map_Sle, while EventBus events carry launch
 * parameters back in to start navigation. The click handlers and callbacks share startNode,
 * endNode, TransType, isFromPosition, mPoiInfo and the start and end picks returned by
 * SearchActivity. onCreate must call initView before initLocation, and initLocation before
 * checkGps, because each step reads fields set by the one before.
 */
package com.jalbenia.yixian.wisdomtravel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.base.BaseActivity;
import com.jalbenia.yixian.wisdomtravel.bean.DriverBean;
import com.jalbenia.yixian.wisdomtravel.bean.LatBean;
import com.jalbenia.yixian.wisdomtravel.fragment.BikeFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.BusFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.DriverFragment;
import com.jalbenia.yixian.wisdomtravel.fragment.WalkFragment;
import com.jalbenia.yixian.wisdomtravel.map.BikingRouteOverlay;
import com.jalbenia.yixian.wisdomtravel.map.DrivingRouteOverlay;
import com.jalbenia.yixian.wisdomtravel.map.OverlayManager;
import com.jalbenia.yixian.wisdomtravel.map.PoiOverlay;
import com.jalbenia.yixian.wisdomtravel.map.TransitRouteOverlay;
import com.jalbenia.yixian.wisdomtravel.map.WalkingRouteOverlay;
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own listener for orientation readings, POI search results and route plan
 * results; initView registers it with the two search objects and onResume registers it with the
 * sensor manager.
 */
public class MapActivity extends BaseActivity implements SensorEventListener,
        OnGetPoiSearchResultListener, OnGetRoutePlanResultListener {
    /**
     * Name of the folder that initDirs creates under external storage; initNavigatin passes the
     * same name to the navigator.
     */
    private String APP_FOLDER_NAME = "TMap";
    /**
     * Set by getBikeParams from an EventBus post and consumed by routePlanWithParam once the bike
     * engine has initialised.
     */
    private BikeNaviLaunchParam bikeParams;
    /**
     * Set by getWalkParams or by onGetWalkingRouteResult from the first route line's endpoints;
     * walkPlanWithParam does nothing while it is null.
     */
    private WalkNaviLaunchParam walkParams;
    private Drawable clearDrawable;
    private InputMethodManager mm;
    /**
     * Bundle key under which DemoRoutePlanListener passes the start node to BNGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Static list that DemoRoutePlanListener scans before it opens a guide activity, so that it
     * does not open a second one.
     */
    public static List<Activity> activityList = new LinkedList();
    /**
     * Start place picked in SearchActivity (result code 0); it replaces the current fix as the
     * start while isFromPosition is true.
     */
    private PoiInfo myPositionPoiInfo;
    /**
     * End place picked in SearchActivity (result code 1); it takes precedence over mPoiInfo and
     * innerLatLng as the end while isFromPosition is true.
     */
    private PoiInfo terminalPoiInfo;
    private static final int DRAWABLE_RIGHT = 2;

    private TextView tvCancelMyPositonSle;
    private ImageView imgSwitchRoute;
    private TextView etPositionMine;
    private TextView etTerminalMine;
    /**
     * When true, route nodes come from the picked start and end places; when false, they come from
     * the current fix and mPoiInfo or innerLatLng.
     */
    private boolean isFromPosition;
    private ImageView ivBack;
    private MapView mapView;
    public MyLocationListener myListener = new MyLocationListener();
    private ImageView imgCloseRouteSle;
    private RelativeLayout rtMapSle;
    private BaiduMap mBaiduMap;
    /**
     * Inner mode from the intent: the single-walk card replaces the route sheet, and the first fix
     * plans a walking route to innerLatLng.
     */
    private boolean isInner = false;
    private MyLocationData locData;
    private float mCurrentAccracy;
    private boolean isNearby = false;
    private String address;
    private boolean isLoc = false;
    /**
     * Cleared at the end of the first onReceiveLocation, so the one-time setup there runs once per
     * activity instance.
     */
    boolean isFirstLoc = true;
    /**
     * Previous orientation reading; onSensorChanged compares each new reading against it to skip
     * redraws for changes of one degree or less.
     */
    private double lastX = 0.0;
    /**
     * Latest fix latitude, 0.0 until the first fix arrives; the delayed nearby search and every
     * fallback start node read it.
     */
    private double mCurrentLat;
    private double mCurrentLon;
    /**
     * Heading in whole degrees, truncated from the sensor value and drawn with each location
     * update.
     */
    private int mCurrentDirection = 0;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private PoiSearch mPoiSearch;
    private LinearLayout ll_dialog;
    /**
     * Latest POI search result; NearbyAdapter and the pager listener index into its getAllPoi()
     * list, so it must be set before the adapter is attached.
     */
    private PoiResult mPoiResult;
    private float zoomLevel;
    private PoiNearbySearchOption nearbySearchOption;
    /**
     * Shared map-status builder; several handlers set only target and zoom on it, so other
     * settings such as the overlook persist between calls.
     */
    private MapStatus.Builder builder;
    /**
     * The most recently drawn route overlay, replaced by each route result.
     */
    OverlayManager routeOverlay = null;
    private RoutePlanSearch planSearch;
    private BikingRouteResult mBikeResult;
    private WalkingRouteResult mWalkResult;
    private TransitRouteResult mTransitResult;
    private DrivingRouteResult mDriverResult;
    private ConstraintLayout ctDialog;
    private TextView tvTernimal;
    private RelativeLayout rtMyRouteSle;
    private ImageView imgCloseDialog;
    private TextView tvTerninalDialog;
    private TextView tvDestinationDialog;
    private TextView tvMyPosition;
    private TextView tvTransWay;
    private RadioGroup rpRoute;
    private RadioButton rnDriver, rnWalk;
    private TextView tvRouteFinished;
    private PoiInfo mPoiInfo;
    /**
     * Route mode of the last search: 0 driving, 1 transit, 2 walking, 3 biking. The swap button
     * and onActivityResult use it to re-run the same kind of search.
     */
    private int TransType = 0;
    /**
     * Bottom-sheet behaviour of the route sheet rtMapSle; collapsing it resets the picks in the
     * callback installed by showRoutePlan.
     */
    private BottomSheetBehavior<RelativeLayout> searchDetailBehavior;
    private String endName;
    private ImageView ivPre;
    private ImageView ivNext;
    /**
     * Bottom-sheet behaviour of the nearby results sheet; it is expanded at start in nearby mode.
     */
    private BottomSheetBehavior<RelativeLayout> nearbyBehavior;
    private RelativeLayout rtNearby;
    private ViewPager pagerNearby;
    /**
     * Fixed search rectangle built in onCreate and used only by searchBoundProcess.
     */
    private LatLngBounds searchbound;
    LocationClient mLocClient;
    private WalkNavigateHelper mWalkNaviHelper;
    private BikeNavigateHelper mNaviHelper;
    private String TAG = "BaiDu";
    private ImageView imgClose_singleWalk;
    private TextView tv_startSingleWalk;
    private TextView tv_TernimalSingleWalk;
    private TextView tv_myPositonSingleWalk;
    private ConstraintLayout ct_singleWalk;
    private TextView tv_timeSingleWalk;
    private TextView tv_distance_SingleWalk;
    private PlanNode startNode;
    private PlanNode endNode;
    /**
     * Target point passed as the "INNER" extra; inner mode, out mode and several fallbacks read
     * it, so those paths need it to be non-null.
     */
    private LatBean innerLatLng;
    private boolean isFromOut;
    /**
     * External storage root from getSdcardDir, or null when storage is not mounted; initNavigatin
     * passes it to the navigator.
     */
    private String mSDCardPath;
    /**
     * Page number that searchNearbyProcess requests; nothing in this class changes it from 0, so
     * only the first page is fetched.
     */
    private int pageIndex = 0;

    /**
     * Layout id handed to BaseActivity; every findViewById in initView depends on the ids in this
     * layout.
     */
    @Override
    protected int attachLayoutRes() {
        return R.layout.activity_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "isNearby" runs a keyword search around the user, using "address" as the keyword.
        // "IS_OUT" together with "INNER" opens a route dialog toward that target; "isInner" with
        // "INNER" walks to it.
        isNearby = getIntent().getBooleanExtra("isNearby", false);
        isInner = getIntent().getBooleanExtra("isInner", false);
        isFromOut = getIntent().getBooleanExtra("IS_OUT",false);
        address = getIntent().getStringExtra("address");
        innerLatLng = getIntent().getParcelableExtra("INNER");
        // The two corners from which the bounding box is built; initLocation's map setup does not
        // use them.
        LatLng southwest = new LatLng(39.1652014592, 117.7417399206);
        LatLng northeast = new LatLng(39.1558876635, 117.7494289108);
        searchbound = new LatLngBounds.Builder().include(southwest).include(northeast)
                .build();
        // Registered before any fragment can post launch parameters, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        BNRouteGuideManager.getInstance().setVoiceModeInNavi(2);
        // Created once and reused, so each searchNearbyProcess call overwrites the keyword, centre
        // and page of the previous one.
        nearbySearchOption = new PoiNearbySearchOption();
        // initView must come first: initLocation uses mapView and mBaiduMap from it, and checkGps
        // uses the locationManager that initLocation sets.
        initView();
        initLocation();
        checkGps();
        // The nearby search waits one second so that a first fix can fill mCurrentLat and
        // mCurrentLon; without a fix it searches around 0,0. The first fix also runs a nearby
        // search, so two searches can go out.
        if (isNearby && !TextUtils.isEmpty(address)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchNearbyProcess(new LatLng(mCurrentLat,
                            mCurrentLon), address);
                }
            }, 1000);
        }
        // If either helper lookup throws, the stack trace is printed and that helper field stays
        // null.
        try {
            mNaviHelper = BikeNavigateHelper.getInstance();
            mWalkNaviHelper = WalkNavigateHelper.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are attached only after initView has found every view they use.
        initListener();
        // The navigator is initialised only when initDirs finds external storage and can create
        // the app folder.
        if (initDirs()) {
            initNavigatin();
        }
    }

    /**
     * Wires the click, swap, radio and pager listeners. Each handler edits the shared node and
     * pick fields and then either re-runs a route search or switches which panel is visible.
     */
    private void initListener() {
        ivBack.setOnClickListener(v -> finish());
        // Closing the route sheet clears the picks and endNode and then finishes the activity.
        imgCloseRouteSle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromPosition = false;
                etPositionMine.setText("我的位置");
                endNode = null;
                myPositionPoiInfo = null;
                terminalPoiInfo = null;
                rtMapSle.setVisibility(View.GONE);
                finish();
            }
        });
        // Opens the start and end edit panel. The end text comes from the picked end, else
        // mPoiInfo, else innerLatLng's address or its "(lat,lng)" text, so innerLatLng must be
        // non-null when neither of the first two is set.
        tvMyPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtMyRouteSle.setVisibility(View.VISIBLE);
                rtMapSle.setVisibility(View.GONE);
                if (terminalPoiInfo != null) {
                    etTerminalMine.setText(terminalPoiInfo.name);
                } else {
                    if (mPoiInfo != null) {
                        etTerminalMine.setText(mPoiInfo.name);
                    } else {
                        if (innerLatLng.getAddress() != null) {
                            etTerminalMine.setText(innerLatLng.getAddress());
                        } else {
                            etTerminalMine.setText("(" + innerLatLng.getLat() + "," + innerLatLng.getLng() + ")");
                        }
                    }
                }
            }
        });
        // Opens the same edit panel from the single-walk card; if neither the picked end nor
        // mPoiInfo is set, the end text stays as it was.
        tv_myPositonSingleWalk.setOnClickListener(v -> {
            rtMyRouteSle.setVisibility(View.VISIBLE);
            ct_singleWalk.setVisibility(View.GONE);
            if (terminalPoiInfo != null) {
                tv_TernimalSingleWalk.setText(terminalPoiInfo.name);
            } else {
                if (mPoiInfo != null) {
                    tv_TernimalSingleWalk.setText(mPoiInfo.name);
                }
            }
        });
        // Closing the single-walk card leaves the activity.
        imgClose_singleWalk.setOnClickListener(v -> {
            finish();
        });
        // Starts walk navigation with walkParams, which the last walking route result filled in.
        tv_startSingleWalk.setOnClickListener(v -> {
            startWalkNavi();
        });
        // Cancel discards both picks and returns to the route sheet (and to the single-walk card
        // in inner mode) without running a search.
        tvCancelMyPositonSle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInner) {
                    ct_singleWalk.setVisibility(View.VISIBLE);
                }
                rtMyRouteSle.setVisibility(View.GONE);
                rtMapSle.setVisibility(View.VISIBLE);
                isFromPosition = false;
                terminalPoiInfo = null;
                myPositionPoiInfo = null;
            }
        });
        // The start picker uses request code 1 and Type 0. onActivityResult decides between start
        // and end by resultCode (0 or 1), not by request code.
        etPositionMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this,
                        SearchActivity.class);
                intent.putExtra("Lat", new LatLng(mCurrentLat, mCurrentLon));
                intent.putExtra("Type", 0);
                intent.putExtra("IsInner", isInner);
                startActivityForResult(intent, 1);
            }
        });

        // The end picker uses request code 2 and Type 1; SearchActivity is expected to answer with
        // result code 1 for an end pick.
        etTerminalMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this,
                        SearchActivity.class);
                intent.putExtra("Lat", new LatLng(mCurrentLat, mCurrentLon));
                intent.putExtra("Type", 1);
                intent.putExtra("IsInner", isInner);
                startActivityForResult(intent, 2);
            }
        });
        // Confirming the edit panel sets isFromPosition so that later rebuilds use the picks. It
        // only updates labels; onActivityResult already ran the search.
        tvRouteFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromPosition = true;
                rtMyRouteSle.setVisibility(View.GONE);

                if (isInner) {
                    ct_singleWalk.setVisibility(View.VISIBLE);
                } else {
                    rtMapSle.setVisibility(View.VISIBLE);
                }
                if (terminalPoiInfo != null) {
                    if (isInner) {
                        tv_TernimalSingleWalk.setText(terminalPoiInfo.name);
                    } else {
                        tvTernimal.setText(terminalPoiInfo.name);
                    }
                }
                if (myPositionPoiInfo != null) {
                    if (isInner) {
                        tv_myPositonSingleWalk.setText(myPositionPoiInfo.name);
                    } else {
                        tvMyPosition.setText(myPositionPoiInfo.name);
                    }
                }
            }
        });

        // Swaps the label texts and the two nodes, then re-runs the search for TransType. For
        // example, with TransType 3 it runs a biking search from the old end to the old start. The
        // pick fields are not swapped, so a later rebuild with isFromPosition set returns to the
        // original direction.
        imgSwitchRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.clear();
                String tempStr = etPositionMine.getText().toString();
                etPositionMine.setText(etTerminalMine.getText().toString());
                etTerminalMine.setText(tempStr);
                PlanNode tempNode = startNode;
                startNode = endNode;
                endNode = tempNode;
                switch (TransType) {
                    case 0:
                        planSearch.drivingSearch(new DrivingRoutePlanOption()
                                .from(startNode).to(endNode));
                        break;
                    case 1:
                        // Transit search needs a city, and this class always passes the same fixed
                        // city name.
                        planSearch.transitSearch(new TransitRoutePlanOption()
                                .city("天津").from(startNode).to(endNode));
                        break;
                    case 2:
                        planSearch.walkingSearch(new WalkingRoutePlanOption()
                                .from(startNode).to(endNode));
                        break;
                    case 3:
                        planSearch.bikingSearch(new BikingRoutePlanOption()
                                .from(startNode).to(endNode));
                        break;
                }
            }
        });
        // Rebuilds both nodes and then searches with the newly checked mode, recording it in
        // TransType. Without confirmed picks, the route runs from the current fix to mPoiInfo, or
        // else to innerLatLng, which must then be non-null. Confirmed picks win when
        // isFromPosition is set.
        rpRoute.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Shows the progress dialog, which each route result callback hides.
                showDialog();
                // Removes the previous overlays so that only the new result's route is drawn.
                mBaiduMap.clear();
                if (!isFromPosition) {
                    startNode = PlanNode.withLocation(new LatLng(mCurrentLat,
                            mCurrentLon));
                    if (mPoiInfo != null) {
                        endNode = PlanNode.withLocation(mPoiInfo.location);
                    } else {
                        endNode = PlanNode.withLocation(new LatLng(innerLatLng.getLat(), innerLatLng.getLng()));
                    }
                } else {
                    if (isFromPosition) {
                        // Start comes from the picked start if there is one, otherwise from the
                        // current fix.
                        if (myPositionPoiInfo != null
                                ) {
                            startNode = PlanNode
                                    .withLocation(new LatLng(
                                            myPositionPoiInfo.location.latitude,
                                            myPositionPoiInfo.location.longitude));
                        } else {
                            startNode = PlanNode
                                    .withLocation(new LatLng(
                                            mCurrentLat,
                                            mCurrentLon));
                        }
                        // End falls back in order: picked end, then mPoiInfo, then innerLatLng.
                        if (terminalPoiInfo != null
                                ) {
                            endNode = PlanNode
                                    .withLocation(new LatLng(
                                            terminalPoiInfo.location.latitude,
                                            terminalPoiInfo.location.longitude));
                        } else {
                            if (mPoiInfo != null) {
                                endNode = PlanNode
                                        .withLocation(new LatLng(
                                                mPoiInfo.location.latitude,
                                                mPoiInfo.location.longitude));
                            } else {
                                endNode = PlanNode
                                        .withLocation(new LatLng(
                                                innerLatLng.getLat(),
                                                innerLatLng.getLng()));

                            }

                        }
                    } else {
                        startNode = PlanNode.withLocation(new LatLng(mCurrentLat,
                                mCurrentLon));
                        if (mPoiInfo != null) {
                            endNode = PlanNode.withLocation(mPoiInfo.location);
                        } else {
                            endNode = PlanNode.withLocation(new LatLng(innerLatLng.getLat(), innerLatLng.getLng()));

                        }
                    }

                }
                // Maps the checked button to TransType (driving 0, bus 1, bike 3, walk 2) before
                // searching, so later swaps and picks re-run the same mode.
                switch (checkedId) {
                    case R.id.rb_driver:
                        TransType = 0;
                        planSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
                        break;
                    case R.id.rb_bus:
                        TransType = 1;
                        TransitRoutePlanOption option = new TransitRoutePlanOption();
                        option.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST).policy(TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST);
                        option.city("天津");
                        option.from(startNode).to(endNode);
                        planSearch.transitSearch(option);
                        break;
                    case R.id.rb_bike:
                        TransType = 3;
                        planSearch.bikingSearch(new BikingRoutePlanOption().from(startNode).to(endNode));
                        break;
                    case R.id.rb_walk:
                        TransType = 2;
                        planSearch.walkingSearch(new WalkingRoutePlanOption()
                                .from(startNode).to(endNode));
                        break;
                }
            }
        });
        // Keeps the map in step with the nearby pager.
        pagerNearby.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Centres the map on the POI for the selected page at zoom 19, using the same
                // index into mPoiResult as NearbyAdapter.
                builder.target(mPoiResult.getAllPoi().get(position).location).zoom(19.0f);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Steps back one page and hides the back arrow once page 0 is reached; the forward arrow
        // is shown again first.
        ivPre.setOnClickListener(v -> {
            if (ivNext.getVisibility() == View.GONE) {
                ivNext.setVisibility(View.VISIBLE);
            }
            if (pagerNearby.getCurrentItem() >= 1) {
                pagerNearby.setCurrentItem(pagerNearby.getCurrentItem() - 1);
                if (pagerNearby.getCurrentItem() == 0) {
                    ivPre.setVisibility(View.GONE);
                }
            }
        });
        // Steps forward one page and hides the forward arrow at the end. The end index comes from
        // pagerNearby.getChildCount(), the number of page views the pager currently holds.
        ivNext.setOnClickListener(v -> {
            if (ivPre.getVisibility() == View.GONE) {
                ivPre.setVisibility(View.VISIBLE);
            }
            if (pagerNearby.getCurrentItem() != pagerNearby.getChildCount() - 1) {
                pagerNearby.setCurrentItem(pagerNearby.getCurrentItem() + 1);
                if (pagerNearby.getCurrentItem() == pagerNearby.getChildCount() - 1) {
                    ivNext.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks up every view, creates the map and both search objects with this activity as listener,
     * and sets the starting visibility from the intent flags that onCreate read just before.
     */
    private void initView() {
        mm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        clearDrawable = getResources().getDrawable(R.drawable.img_close_map);
        // Sets the drawable's bounds to its minimum size, which compound drawables need before
        // they can be drawn.
        clearDrawable.setBounds(0, 0, clearDrawable.getMinimumWidth(), clearDrawable.getMinimumHeight());
        mapView = findViewById(R.id.mapView);
        tvTernimal = findViewById(R.id.tv_name_Sle_route);
        tvTernimal.setSelected(true);
        rtMapSle = findViewById(R.id.rt_map_Sle);
        searchDetailBehavior = BottomSheetBehavior.from(rtMapSle);
        rtNearby = findViewById(R.id.rt_nearby);
        nearbyBehavior = BottomSheetBehavior.from(rtNearby);
        imgCloseRouteSle = findViewById(R.id.iv_close_routeSle);
        tvMyPosition = findViewById(R.id.tv_MyPosition_Sle);
        ivBack = findViewById(R.id.iv_back_map);
        tvCancelMyPositonSle = findViewById(R.id.tv_cancel_route_map);
        imgSwitchRoute = findViewById(R.id.iv_switch_route);
        rtMyRouteSle = findViewById(R.id.rt_route_Sle);
        etPositionMine = findViewById(R.id.et_position_mine_map);
        etTerminalMine = findViewById(R.id.et_terminal_route_map);
        tvRouteFinished = findViewById(R.id.tv_route);
        ctDialog = findViewById(R.id.ct_dialog_map);
        imgCloseDialog = findViewById(R.id.iv_close_route_map);
        tvTerninalDialog = findViewById(R.id.tv_name_route_item);
        tvDestinationDialog = findViewById(R.id.tv_destination_route_item);
        tvTransWay = findViewById(R.id.tv_time_route);
        ll_dialog = findViewById(R.id.ll_route_item);

        mBaiduMap = mapView.getMap();
        // The my-location layer must be enabled for the setMyLocationData calls in the listener
        // and in onSensorChanged to show.
        mBaiduMap.setMyLocationEnabled(true);
        mPoiSearch = PoiSearch.newInstance();
        // Results from both search objects come back to this activity; onDestroy destroys both.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        planSearch = RoutePlanSearch.newInstance();
        planSearch.setOnGetRoutePlanResultListener(this);
        rpRoute = findViewById(R.id.rp_routeSle);
        rnDriver = findViewById(R.id.rb_driver);
        rnWalk = findViewById(R.id.rb_walk);
        tv_TernimalSingleWalk = findViewById(R.id.tv_singleWalk_terninal);
        tv_myPositonSingleWalk = findViewById(R.id.tv_myPositon_singleWalk);
        imgClose_singleWalk = findViewById(R.id.iv_close_singleWalk);
        tv_timeSingleWalk = findViewById(R.id.tv_singTime_walk);
        tv_distance_SingleWalk = findViewById(R.id.tv_distance_singleWalk);
        tv_startSingleWalk = findViewById(R.id.tv_start_nav_singleWalk);
        ct_singleWalk = findViewById(R.id.ct_singleWalk);
        pagerNearby = findViewById(R.id.pager_route);
        // Keeps up to five pages on each side of the current page alive, so nearby result pages
        // are not rebuilt while swiping.
        pagerNearby.setOffscreenPageLimit(5);
        ivPre = findViewById(R.id.iv_back_pre);
        ivNext = findViewById(R.id.iv_back_next);
        if (isNearby) {
            rtNearby.setVisibility(View.VISIBLE);
            nearbyBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        tv_TernimalSingleWalk.setSelected(true);
        tv_myPositonSingleWalk.setSelected(true);
        // Inner mode shows the walk card and sets TransType to 2, so swaps and picks re-run
        // walking searches.
        if (isInner) {
            ct_singleWalk.setVisibility(View.VISIBLE);
            TransType = 2;
        }
        // When the activity is opened from outside, the route dialog is shown; showRoutePlan fills
        // it on the first fix.
        if (isFromOut){
            ctDialog.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets up the location client to report a fix every 1000 ms through myListener, and sets up
     * the map's location layer and starting camera. It also sets mSensorManager and
     * locationManager, which onResume and checkGps need.
     */
    private void initLocation() {
        //实例化传感器
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //实例化定位服务
        mLocClient = new LocationClient(this);
        //注册定位监听，当定位发生变化时，将调用此监听
        mLocClient.registerLocationListener(myListener);
        //实例化定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Also accepts simulated GPS positions.
        option.setEnableSimulateGps(true);
        // checkGPSIsOpen reads this manager, so checkGps must run after this line.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        //设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //需要地址信息
        option.setIsNeedAddress(true);
        // Fixes come in bd09ll, the same coordinate type that routeplanToNavi declares for its
        // navigator nodes.
        option.setCoorType("bd09ll");
        //设置发起定位请求的间隔时间
        option.setScanSpan(1000);
        //设置定位参数
        mLocClient.setLocOption(option);
        //开始定位
        mLocClient.start();
        //删除百度地图 logo
        mapView.removeViewAt(1);
        //删除自带的放大缩小
        mapView.showZoomControls(false);
        //设置定位图层模式
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode with the direction arrow enabled and the default marker icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                mCurrentMode, true, null));
        //实例化一个更新地图状态的类
        this.builder = new MapStatus.Builder();
        //定位俯视角度
        builder.overlook(0);
        // Allows indoor floor maps to show.
        mBaiduMap.setIndoorEnable(true);
        //该接口为实时更新地图显示的状态
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                .newMapStatus(this.builder.build()));
    }


    /**
     * Initialises the bike engine; on success it plans the route with bikeParams. Failures are
     * only logged.
     */
    private void startBikeNavi() {
        Log.d("View", "startBikeNavi");
        try {
            mNaviHelper.initNaviEngine(this, new IBEngineInitListener() {
                @Override
                public void engineInitSuccess() {
                    Log.i("View","engineInitSuccess");
                    routePlanWithParam();
                }

                @Override
                public void engineInitFail() {
                    Log.d("View", "engineInitFail");
                }
            });

        } catch (Exception e) {
            Log.i("Exception", "startBikeNavi");
            e.printStackTrace();
        }
    }

    /**
     * Initialises the walk engine and, on success, plans with walkParams. Initialisation failure
     * is ignored.
     */
    private void startWalkNavi() {
        mWalkNaviHelper.initNaviEngine(this, new IWEngineInitListener() {
            @Override
            public void engineInitSuccess() {
                walkPlanWithParam();
            }

            @Override
            public void engineInitFail() {
            }
        });
    }

    /**
     * Plans a bike route from bikeParams; on success it opens BNaviGuideActivity, and on failure
     * it only logs.
     */
    private void routePlanWithParam() {
        mNaviHelper.routePlanWithParams(bikeParams, new IBRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
                Log.d("View", "onRoutePlanStart");
            }

            @Override
            public void onRoutePlanSuccess() {
                Log.i("View","onRoutePlanSuccess");
                Intent intent = new Intent();
                intent.setClass(MapActivity.this, BNaviGuideActivity.class);
                startActivity(intent);
            }

            @Override
            public void onRoutePlanFail(BikeRoutePlanError error) {
                Log.d("View", "onRoutePlanFail");
            }
        });
    }

    /**
     * Plans a walk route from walkParams and opens WNaviGuideActivity on success; it does nothing
     * when no walking route has set walkParams.
     */
    private void walkPlanWithParam() {
        if (walkParams != null) {
            mWalkNaviHelper.routePlanWithParams(walkParams, new IWRoutePlanListener() {
                @Override
                public void onRoutePlanStart() {

                }

                @Override
                public void onRoutePlanSuccess() {
                    Log.i("View","onRoutePlanSuccess");
                    Intent intent = new Intent();
                    intent.setClass(MapActivity.this, WNaviGuideActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onRoutePlanFail(WalkRoutePlanError walkRoutePlanError) {

                }
            });
        }
    }

    /**
     * The orientation sensor is registered at UI rate here and unregistered in onStop, so headings
     * keep arriving while the activity is paused but still visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        mSensorManager.registerListener(
                this,
                mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Receives bike launch parameters posted on the default bus (delivered on the main thread),
     * stores them and starts bike navigation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBikeParams(BikeNaviLaunchParam bikeNaviLaunchParam) {
        bikeParams = bikeNaviLaunchParam;
        startBikeNavi();
    }

    /**
     * Same as getBikeParams but for walking; a posted parameter replaces the one taken from the
     * last walking result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWalkParams(WalkNaviLaunchParam walkNaviLaunchParam) {
        walkParams = walkNaviLaunchParam;
        startWalkNavi();
    }

    /**
     * Starts car navigation between the posted driving line's start and end, with the simulation
     * flag set to true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDriverParams(DrivingRouteLine drivingRouteLine) {
        routeplanToNavi(drivingRouteLine.getStarting().getLocation(), drivingRouteLine.getTerminal().getLocation(), true);
    }

    /**
     * Redraws a driving route between the endpoints of the posted line's driving route. The result
     * comes back through onGetDrivingRouteResult, which also replaces the fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDriverLine(DriverBean drivingRouteLine) {
        mBaiduMap.clear();
        planSearch.drivingSearch(new DrivingRoutePlanOption().from(PlanNode.withLocation(drivingRouteLine.getDrivingRouteLine().getStarting().getLocation())).to(PlanNode.withLocation(drivingRouteLine.getDrivingRouteLine().getTerminal().getLocation())));
    }

    /**
     * Runs for every result. A result without a pick (a search left without one, or a return from
     * the location settings screen, where data is null) leaves the plan as it was. Otherwise nodes
     * are rebuilt and the search for TransType is re-run. When isFromPosition is set but a pick is
     * null, that node keeps its previous value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns without changes when there is no data or no PoiInfo extra.
        if (data == null || data.getParcelableExtra("PoiInfo") == null) {
            return;
        }
        if (data != null) {
            PoiInfo poiInfo = data.getParcelableExtra("PoiInfo");
            if (poiInfo != null) {
                isFromPosition = true;
                // Result code 0 fills the start and 1 fills the end; any other code with a PoiInfo
                // only sets isFromPosition.
                if (resultCode == 0) {
                    etPositionMine.setText(poiInfo.name);
                    myPositionPoiInfo = poiInfo;
                }
                if (resultCode == 1) {
                    etTerminalMine.setText(poiInfo.name);
                    terminalPoiInfo = poiInfo;
                }
            }
        }
        // Rebuilds only the nodes whose picks are set; for example, after an end-only pick the
        // start stays at whatever node the first fix or an earlier step set.
        if (isFromPosition) {
            if (myPositionPoiInfo != null
                    ) {
                startNode = PlanNode
                        .withLocation(new LatLng(
                                myPositionPoiInfo.location.latitude,
                                myPositionPoiInfo.location.longitude));
            }
            if (terminalPoiInfo != null
                    ) {
                endNode = PlanNode
                        .withLocation(new LatLng(
                                terminalPoiInfo.location.latitude,
                                terminalPoiInfo.location.longitude));
            }
        } else {
            startNode = PlanNode.withLocation(new LatLng(mCurrentLat,
                    mCurrentLon));
            if (mPoiInfo != null) {
                endNode = PlanNode.withLocation(mPoiInfo.location);
            }
        }
        // Clears before the search so that the old route is not left under the new one.
        mBaiduMap.clear();
        switch (TransType) {
            case 0:
                planSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
                break;
            case 1:
                TransitRoutePlanOption option = new TransitRoutePlanOption();
                option.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST).policy(TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST);
                option.city("天津");
                option.from(startNode).to(endNode);
                planSearch.transitSearch(option);
                break;
            case 2:
                planSearch.walkingSearch(new WalkingRoutePlanOption()
                        .from(startNode).to(endNode));
                break;
            case 3:
                planSearch.bikingSearch(new BikingRoutePlanOption().from(startNode).to(endNode));
                break;
        }
    }

    /**
     * Releases the map view, both search objects and the location client, and unregisters from
     * EventBus to match the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mPoiSearch.destroy();
        planSearch.destroy();
        if (myListener != null) {
            mLocClient.unRegisterLocationListener(myListener);
        }
        mLocClient.stop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Redraws the location layer only when the heading changes by more than one degree. For
     * example, readings 90.4 then 91.6 differ by 1.2 and redraw with direction 91. lastX is
     * updated on every reading, so steps of one degree or less never redraw, even when they add
     * up.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // values[DATA_X] is the azimuth of the orientation sensor registered in onResume.
        double x = sensorEvent.values[SensorManager.DATA_X];
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            // Uses the fix's real accuracy, unlike the fixed 50 set in onReceiveLocation.
            locData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    .direction(mCurrentDirection)
                    .latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            mBaiduMap.setMyLocationData(locData);
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Keyword search inside searchbound, first page, at most 10 results; the results arrive in
     * onGetPoiResult.
     */
    public void searchBoundProcess(String address) {
        mPoiSearch.searchInBound(new PoiBoundSearchOption().bound(searchbound)
                .pageCapacity(10).pageNum(0).keyword(address));
    }

    /**
     * Handles nearby and bound search results. A result with POIs replaces mPoiResult, attaches a
     * fresh adapter, draws markers and centres on the first POI. A result without a POI list shows
     * a toast and finishes. A null result is ignored.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (hProgressDialog != null) {
            hideDialog();
        }
        if (poiResult != null) {
            if (poiResult.getAllPoi()!=null) {
                mPoiResult = poiResult;
                mBaiduMap.clear();
                // mPoiResult is assigned first because the new adapter's getCount reads it as soon
                // as it is attached.
                pagerNearby.setAdapter(new NearbyAdapter());
                //创建PoiOverlay
                PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                // Marker clicks go to the overlay until showRoutePlan installs its own marker
                // listener.
                mBaiduMap.setOnMarkerClickListener(overlay);
                //设置Poi检索数据
                overlay.setData(poiResult);
                //将poiOverlay添加至地图并缩放至合适的视角
                overlay.addToMap();
                overlay.zoomToSpan();
                // After zoomToSpan, this replaces the fitted view with the first POI at zoom 16.
                builder.target(poiResult.getAllPoi().get(0).location).zoom(16.0f);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            } else {
                Toast.makeText(this, "暂无相关信息", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * POI overlay whose marker clicks also drive the nearby pager and the bottom sheets.
     */
    private class MyPoiOverlay extends PoiOverlay {
        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // The index refers to the overlay's own result, which matches mPoiResult because both
            // come from the same onGetPoiResult call.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(poi.uid));
            // Brings the nearby sheet forward and collapses the route sheet, then shows the
            // clicked POI's page.
            nearbyBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            searchDetailBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            pagerNearby.setCurrentItem(index);
            // Returning true marks the click as handled.
            return true;
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        hideDialog();
        mWalkResult = walkingRouteResult;
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (walkingRouteResult.getRouteLines().size() > 1) {
                walkParams = new WalkNaviLaunchParam().stPt(walkingRouteResult.getRouteLines().get(0).getStarting().getLocation()).endPt(walkingRouteResult.getRouteLines().get(0).getTerminal().getLocation());
                //判断是否是内网
                if (isInner){
                    rnWalk.setChecked(false);
                    // Duration and distance of the first line, formatted by ParamsUtil for the
                    // card.
                    tv_timeSingleWalk.setText(ParamsUtil.getTime(mWalkResult.getRouteLines().get(0).getDuration()));
                    tv_distance_SingleWalk.setText(ParamsUtil.getTwoDecimal(mWalkResult.getRouteLines().get(0).getDistance()));
                }else {
                    // commitAllowingStateLoss lets the swap go through even if the result arrives
                    // after the activity's state has been saved.
                    getSupportFragmentManager().beginTransaction().replace(R.id.rw_map_Sle, WalkFragment.Companion.newInstance(mWalkResult)).commitAllowingStateLoss();
                }
                WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.setData(walkingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            } else if (walkingRouteResult.getRouteLines().size() == 1) {
                walkParams = new WalkNaviLaunchParam().stPt(walkingRouteResult.getRouteLines().get(0).getStarting().getLocation()).endPt(walkingRouteResult.getRouteLines().get(0).getTerminal().getLocation());
                if (isInner){
                    rnWalk.setChecked(false);
                    tv_timeSingleWalk.setText(ParamsUtil.getTime(mWalkResult.getRouteLines().get(0).getDuration()));
                    tv_distance_SingleWalk.setText(ParamsUtil.getTwoDecimal(mWalkResult.getRouteLines().get(0).getDistance()));
                }else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.rw_map_Sle, WalkFragment.Companion.newInstance(mWalkResult)).commitAllowingStateLoss();
                }
                WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.setData(walkingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        hideDialog();
        mTransitResult = transitRouteResult;
        if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // The start label defaults to the fixed current-location text.
            String startName = "我的位置";
            // endName is a field, and each source below overrides the one before it: innerLatLng
            // when opened from outside, then mPoiInfo, then the picked end. If none applies, the
            // label left by the previous result is kept.
            if (innerLatLng != null && isFromOut) {
                if (innerLatLng.getAddress() != null) {
                    endName = innerLatLng.getAddress();
                } else {
                    endName = "(" + innerLatLng.getLat() + "," + innerLatLng.getLng() + ")";
                }
            }
            if (mPoiInfo != null) {
                endName = mPoiInfo.name;
            }
            if (isFromPosition) {
                if (myPositionPoiInfo != null) {
                    startName = myPositionPoiInfo.name;
                }
                if (terminalPoiInfo != null) {
                    endName = terminalPoiInfo.name;
                }
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            BusFragment busFragment = new BusFragment();
            transaction.replace(R.id.rw_map_Sle, BusFragment.Companion.newInstance(mTransitResult, startName, endName)).commitAllowingStateLoss();

            if (transitRouteResult.getRouteLines().size() > 1) {
                TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.setData(transitRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            } else if (transitRouteResult.getRouteLines().size() == 1) {
                TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.setData(transitRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
        hideDialog();
        String instruction = massTransitRouteResult.getRouteLines().get(0).getAllStep().subList(0, massTransitRouteResult.getRouteLines().get(0).getAllStep().size() - 1).get(0).getInstructions();
        if (massTransitRouteResult == null || massTransitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (massTransitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
            massTransitRouteResult.getSuggestAddrInfo();
            return;
        }
        if (massTransitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {


        }
    }

    /**
     * On success it fills the route dialog with the first line's driving time and distance (plus
     * mPoiInfo's address when there is one), swaps in DriverFragment and draws the line.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        hideDialog();
        mDriverResult = drivingRouteResult;
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Dialog texts are set only when route lines exist; the fragment is replaced either
            // way.
            if (mDriverResult != null && mDriverResult.getRouteLines() != null) {
                tvTransWay.setText("开车: " + ParamsUtil.getTime(mDriverResult.getRouteLines().get(0).getDuration()));
                if (mPoiInfo != null) {
                    tvDestinationDialog.setText(ParamsUtil.getTwoDecimal(mDriverResult.getRouteLines().get(0).getDistance()) + "·" + mPoiInfo.address);
                } else {
                    tvDestinationDialog.setText("距离目的地 " + ParamsUtil.getTwoDecimal(mDriverResult.getRouteLines().get(0).getDistance()));
                }
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.rw_map_Sle, DriverFragment.Companion.newInstance(mDriverResult)).commitAllowingStateLoss();
            if (drivingRouteResult.getRouteLines().size() > 1) {
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.setData(drivingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            } else if (drivingRouteResult.getRouteLines().size() == 1) {
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.setData(drivingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }

        }

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        mBikeResult = bikingRouteResult;
        hideDialog();
        if (bikingRouteResult == null || bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bikingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            getSupportFragmentManager().beginTransaction().replace(R.id.rw_map_Sle, BikeFragment.Companion.newInstance(mBikeResult)).commitAllowingStateLoss();
            if (bikingRouteResult.getRouteLines().size() > 1) {
                BikingRouteOverlay overlay = new BikingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.setData(bikingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            } else if (bikingRouteResult.getRouteLines().size() == 1) {
                BikingRouteOverlay overlay = new BikingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                overlay.setData(bikingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }

        }
    }

    /**
     * Searches within a 100000 m radius of latLng, nearest first, 10 per page, on page pageIndex;
     * the results go to onGetPoiResult.
     */
    public void searchNearbyProcess(LatLng latLng, String address) {
        nearbySearchOption.keyword(address)
                .sortType(PoiSortType.distance_from_near_to_far)
                .location(
                        new LatLng(latLng.latitude, latLng.longitude))
                .radius(100000).pageCapacity(10).pageNum(pageIndex);
        mPoiSearch.searchNearby(nearbySearchOption);

    }

    /**
     * One page per POI in mPoiResult; counts and items are read live from that field, which is why
     * onGetPoiResult attaches a new adapter for each result.
     */
    class NearbyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPoiResult.getAllPoi().size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching and then added by hand; the returned view is the key that
            // isViewFromObject matches.
            View layoutRes = LayoutInflater.from(MapActivity.this).inflate(R.layout.item_nearby_layout, pagerNearby, false);
            TextView tvName = layoutRes.findViewById(R.id.tv_ads_nearby_item);
            TextView tvDec = layoutRes.findViewById(R.id.tv_dec_nearby_item);
            Button btnNearby = layoutRes.findViewById(R.id.btn_start_nearby);
            if (mPoiResult.getAllPoi().get(position).name != null) {
                tvName.setText(mPoiResult.getAllPoi().get(position).name);
            }
            if (mPoiResult.getAllPoi().get(position).address != null) {
                tvDec.setText(mPoiResult.getAllPoi().get(position).address);
            }
            // Start button: opens the route sheet with this POI as mPoiInfo and runs a driving
            // search from the current fix. If rnDriver was not already checked, setChecked also
            // fires rpRoute's listener, which runs its own driving search with the same nodes.
            btnNearby.setOnClickListener(v -> {
                rtMapSle.setVisibility(View.VISIBLE);
                searchDetailBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                nearbyBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mPoiInfo = mPoiResult.getAllPoi().get(position);
                tvTernimal.setText(mPoiInfo.name);
                isFromPosition = false;
                rnDriver.setChecked(true);
                startNode = PlanNode.withLocation(new LatLng(mCurrentLat,
                        mCurrentLon));
                endNode = PlanNode.withLocation(new LatLng(mPoiInfo.location.latitude,
                        mPoiInfo.location.longitude));
                planSearch.drivingSearch(new DrivingRoutePlanOption()
                        .from(startNode).to(endNode));
            });
            container.addView(layoutRes);
            return layoutRes;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }

    /**
     * Sets the destination and starts a driving search from the existing startNode. A non-null
     * mLatLng only selects the innerLatLng branch; the node itself is built from innerLatLng. The
     * click, marker and sheet listeners below are installed only once this method has
     * run.
     */
    private void showRoutePlan(PoiInfo poiInfo, LatLng mLatLng) {
        // A non-null poiInfo takes precedence; when both arguments are null, endNode and the
        // dialog title keep their previous values.
        if (poiInfo != null) {
            endNode = PlanNode.withLocation(new LatLng(poiInfo.location.latitude, poiInfo.location.longitude));
            tvTerninalDialog.setText(poiInfo.name);
        } else if (mLatLng != null) {
            endNode = PlanNode.withLocation(new LatLng(innerLatLng.getLat(), innerLatLng.getLng()));
            if (innerLatLng.getAddress() != null) {
                tvTerninalDialog.setText(innerLatLng.getAddress());
            } else {
                tvTerninalDialog.setText("(" + innerLatLng.getLat() + "," + innerLatLng.getLng() + ")");
            }
        }
        showDialog();
        // Relies on startNode being set already; onReceiveLocation sets it before it calls this
        // method.
        planSearch.drivingSearch(new DrivingRoutePlanOption()
                .from(startNode).to(endNode));


        // Hides the route dialog; when opened from outside, this leaves the activity.
        imgCloseDialog.setOnClickListener(v -> {
            ctDialog.setVisibility(View.GONE);
            if (isFromOut){
                finish();
            }
            if (mPoiInfo != null) {
                tvTernimal.setText(mPoiInfo.name);
            }
        });
        // Moves from the dialog to the expanded route sheet, selects driving and shows the last
        // driving result in DriverFragment.
        ll_dialog.setOnClickListener(v -> {
            searchDetailBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            ctDialog.setVisibility(View.GONE);
            rtMapSle.setVisibility(View.VISIBLE);
            if (isFromOut){
                if (innerLatLng.getAddress() != null) {
                    tvTernimal.setText(innerLatLng.getAddress());
                } else {
                    tvTernimal.setText("(" + innerLatLng.getLat() + "," + innerLatLng.getLng() + ")");
                }
            }else {
                tvTernimal.setText(mPoiInfo.name);
            }
            isFromPosition = false;
            rnDriver.setChecked(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.rw_map_Sle, DriverFragment.Companion.newInstance(mDriverResult)).commitAllowingStateLoss();
        });
        // Replaces the overlay's marker handler with one that shows a toast with the marker's
        // latitude; returning false lets the map's default marker handling continue.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Toast.makeText(MapActivity.this, String.valueOf(marker.getPosition().latitude), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // Finishes the activity whenever the nearby sheet changes state while both sheets are
        // collapsed.
        nearbyBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (nearbyBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && searchDetailBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    finish();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Collapsing the route sheet resets the picks and endNode and hides the sheet, bringing
        // back the dialog when opened from outside. In nearby mode, any state change re-expands
        // the nearby sheet.
        searchDetailBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.i("onStateChanged", "onStateChanged--------------------" + searchDetailBehavior.getState());
                if (searchDetailBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    isFromPosition = false;
                    etPositionMine.setText("我的位置");
                    endNode = null;
                    myPositionPoiInfo = null;
                    terminalPoiInfo = null;
                    rtMapSle.setVisibility(View.GONE);
                    if (isFromOut){
                        ctDialog.setVisibility(View.VISIBLE);
                    }
                }
                if (isNearby) {
                    rtNearby.setVisibility(View.VISIBLE);
                    nearbyBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }


    /**
     * Applies navigator display and voice settings and the TTS parameter bundle; it is called from
     * initSuccess, so only after the navigator has initialised.
     */
    private void initSetting() {
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
        Bundle bundle = new Bundle();
        bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
        BNaviSettingManager.setNaviSdkParam(bundle);
    }

    /**
     * Receives the navigator's speech start and end notices and only logs them.
     */
    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

        @Override
        public void playEnd() {
            Log.i(TAG, "TTSPlayStateListener : TTS play end");
        }

        @Override
        public void playStart() {
            Log.i(TAG, "TTSPlayStateListener : TTS play start");
        }
    };

    /**
     * 内部TTS播报状态回传handler
     */
    private Handler ttsHandler = new Handler() {
        // Message 1 logs speech start and 2 logs speech end; other codes are ignored.
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                case 1: {
                    Log.i(TAG, "Handler : TTS play start");
                    break;
                }
                case 2: {
                    Log.i(TAG, "Handler : TTS play end");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Initialises the navigator with the storage path and app folder. Status 0 in onAuthResult is
     * logged as key success, and initSuccess applies initSetting.
     */
    private void initNavigatin() {

        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                if (0 == status) {
                    Log.i(TAG, "onAuthResult------------key校验成功");
                } else {
                    Log.i(TAG, "onAuthResult------------key校验失败" + msg);
                }
            }

            public void initStart() {
            }

            public void initSuccess() {
                initSetting();
            }

            public void initFailed() {
            }


        }, null, ttsHandler, ttsPlayStateListener);

    }

    /**
     * Builds start and end navigator nodes (longitude first, BD09LL to match the location client)
     * and launches the navigator; the guide opens through DemoRoutePlanListener.
     */
    private void routeplanToNavi(LatLng currentLatLng, LatLng endLatLng, boolean isSimulation) {
        BNRoutePlanNode.CoordinateType mCoordinateType = BNRoutePlanNode.CoordinateType.BD09LL;
        BNRoutePlanNode sNode = new BNRoutePlanNode(currentLatLng.longitude, currentLatLng.latitude, "", null, mCoordinateType);
        BNRoutePlanNode eNode = new BNRoutePlanNode(endLatLng.longitude, endLatLng.latitude, "", null, mCoordinateType);
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, isSimulation, new DemoRoutePlanListener(sNode));
        }
    }


    /**
     * Keeps the start node so it can be handed to the guide activity once the route is planned.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // If any listed activity's class name ends with BNGuideActivity, no new guide is
            // started.
            for (Activity ac : activityList) {

                if (ac.getClass().getName().endsWith("BNGuideActivity")) {

                    return;
                }
            }
            Intent intent = new Intent(MapActivity.this, BNGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onRoutePlanFailed() {
        }
    }


    /**
     * 获取SDCard路径
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }


    /**
     * Receives a fix about every second: it updates the current position and the location layer
     * each time, and on the first fix starts the work chosen by the intent flags.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes are ignored while there is no map view.
            if (location == null || mapView == null) {
                return;
            }
            mCurrentLat = location.getLatitude();//获得纬度
            mCurrentLon = location.getLongitude();//获得经度
            // The real accuracy is kept for onSensorChanged before the radius is overwritten with
            // 50 on the next line, so this draw shows a fixed 50 m circle.
            mCurrentAccracy = location.getRadius();//获得定位精度
            location.setRadius(50);
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            //设置定位数据
            mBaiduMap.setMyLocationData(locData);
            MyLocationConfiguration configuration = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,
                    true,
                    null
            );
            // The location layer configuration is reapplied on every fix.
            mBaiduMap.setMyLocationConfigeration(configuration);
            if (isFirstLoc) {
                if (isNearby) {
                    searchNearbyProcess(new LatLng(mCurrentLat,
                            mCurrentLon), address);
                }
                // Sets the default start that showRoutePlan and the inner walking search rely on.
                startNode = PlanNode.withLocation(new LatLng(mCurrentLat,
                        mCurrentLon));
                if (isInner) {
                    if (innerLatLng.getAddress() != null) {
                        tv_TernimalSingleWalk.setText(innerLatLng.getAddress());
                    } else {
                        tv_TernimalSingleWalk.setText("(" + innerLatLng.getLat() + "," + innerLatLng.getLng() + ")");
                    }
                    // After one second, centres the map on the inner target at zoom 18 using the
                    // shared builder.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LatLng centerpos = new LatLng(innerLatLng.getLat(), innerLatLng.getLng());
                            builder.target(centerpos).zoom(18.0f);
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        }
                    }, 1000);

                    // Inner mode plans a walk from the fix to innerLatLng; the result fills the
                    // single-walk card and walkParams.
                    endNode = PlanNode.withLocation(new LatLng(innerLatLng.getLat(), innerLatLng.getLng()));
                    planSearch.walkingSearch(new WalkingRoutePlanOption()
                            .from(startNode).to(endNode));
                }
                // Removes existing overlays before the camera move below.
                mBaiduMap.clear();
                //如果只是普通地图，直接移动至地图中心，如果是内网，不给予移动
                if (!isInner) {
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(15f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                //判断是否是外部进入
                if (isFromOut) {
                    // Runs after startNode is set, so the driving search in showRoutePlan has a
                    // start.
                    showRoutePlan(null, new LatLng(innerLatLng.getLat(), innerLatLng.getLng()));
                }
                // Cleared last, so later fixes only update the position.
                isFirstLoc = false;
            }
        }
    }


    /**
     * Back key handling, checked in order. For example, with only the edit panel visible, the
     * first check fails, the second depends on the dialog, and the third hides the edit panel and
     * shows the route sheet again. With no panel open, the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下back键返回
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (hProgressDialog != null && hProgressDialog.isShowing()) {
                    hProgressDialog.hide();
                }
                if (rtMapSle.getVisibility() != View.VISIBLE && rtMyRouteSle.getVisibility() != View.VISIBLE) {
                    finish();
                }
                if (rtMapSle.getVisibility() == View.VISIBLE || ctDialog.getVisibility() == View.VISIBLE) {
                    rtMapSle.setVisibility(View.GONE);
                }
                if (rtMyRouteSle.getVisibility() == View.VISIBLE) {
                    rtMapSle.setVisibility(View.VISIBLE);
                    rtMyRouteSle.setVisibility(View.GONE);
                }
                break;
        }
        // Returns false whichever key was pressed.
        return false;
    }


    /**
     * Stores the storage root and makes sure the app folder exists. It returns false without
     * storage or if mkdir throws, and true otherwise.
     */
    public boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Set in initLocation; onResume and onStop use it for the orientation sensor.
     */
    private SensorManager mSensorManager;
    /**
     * Set in initLocation; checkGPSIsOpen reads it.
     */
    private LocationManager locationManager;

    /**
     * Reports whether the GPS provider is enabled on the device.
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    /**
     * Asks the user about GPS only on API levels above 22 when GPS is off. Both buttons finish the
     * activity; the positive button first opens the location settings screen.
     */
    private void checkGps() {
        if (Build.VERSION.SDK_INT > 22) {
            if (!checkGPSIsOpen()) {
                new AlertDialog.Builder(this).setMessage("请在设置中打开GPS定位权限")
                        .setPositiveButton("确定",
                                (dialog1, which) -> {
                                    // 跳转到定位设置界面
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 1);
                                    dialog1.dismiss();
                                    finish();
                                })
                        .setNegativeButton("拒绝", (dialog2, which) -> {
                            dialog2.dismiss();
                            finish();
                        }).create().show();
            }
        }
    }
}
