package com.jalbenia.yixian.wisdomtravel.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.walknavi.WalkNavigateHelper;

/**
 * Hosts the walking navigation that MapActivity starts once its route is planned: the guidance view
 * comes from WalkNavigateHelper, which ends the navigation when the screen closes.
 */
public class WNaviGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalkNavigateHelper.getInstance().onCreate(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WalkNavigateHelper.getInstance().quit();
    }
}
