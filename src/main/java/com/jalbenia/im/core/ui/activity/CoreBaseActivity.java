package com.jalbenia.im.core.ui.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the SDK's screens: typed view lookup and the action bar title.
 */
public abstract class CoreBaseActivity extends AppCompatActivity {

    /** Shows the title on the action bar, when the screen has one. */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T _findViewById(int viewId) {
        return (T) findViewById(viewId);
    }
}
