package com.jalbenia.yixian.wisdomtravel.weight;

import android.content.Context;

/**
 * The day-count drop-down of the route planner; the same list window as the sort choices.
 */
public class SlectRouteWindow extends SlectPopWindow {

    public SlectRouteWindow(Context context) {
        super(context);
    }
}
