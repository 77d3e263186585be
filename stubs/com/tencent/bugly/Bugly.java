package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/** Stand-in for the Tencent Bugly SDK (no registry serves it): no crash-report service exists here, so init sets nothing up. */
public class Bugly {
    public static void init(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
    }
}
