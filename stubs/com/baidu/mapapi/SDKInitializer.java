/* Stand-in for the Baidu map SDK (no registry serves it): start-up call; the stand-in has no engine to load. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
