package com.jalbenia.yixian.wisdomtravel.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;

/**
 * Hosts the bike navigation that MapActivity starts once its route is planned: the guidance view
 * comes from BikeNavigateHelper, which ends the navigation when the screen closes.
 */
public class BNaviGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BikeNavigateHelper.getInstance().onCreate(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BikeNavigateHelper.getInstance().quit();
    }
}
