package com.jalbenia.yixian.wisdomtravel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * Driving guidance for the route the navigation engine planned (its start node comes as
 * MapActivity.ROUTE_PLAN_NODE). The engine draws the guidance view; the screen closes when the
 * guidance ends. It is listed in MapActivity.activityList while open, so a second one is not
 * started.
 */
public class BNGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapActivity.activityList.add(this);
        View guide = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
            @Override
            public void onNaviGuideEnd() {
                finish();
            }
        });
        if (guide != null) {
            setContentView(guide);
        }
    }

    @Override
    protected void onDestroy() {
        BNRouteGuideManager.getInstance().onDestroy();
        MapActivity.activityList.remove(this);
        super.onDestroy();
    }
}
