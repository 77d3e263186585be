package com.jalbenia.yixian.wisdomtravel.adapter;

import android.content.Context;

/**
 * Day-count rows of the route planner's drop-down; the same rows as the sort drop-down.
 */
public class PopRouteSleAdapter extends PopWindowAdapter {

    public PopRouteSleAdapter(Context context, String[] items) {
        super(context, items);
    }
}
