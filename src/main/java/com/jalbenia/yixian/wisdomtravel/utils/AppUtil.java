/*
 * Static helpers over the package manager, the activity manager and the update file. Both version
 * getters go through packageInfo and fall back to a default when the lookup fails. removeOldApk
 * uses DownLoadService.apkFile, so it clears the same path the downloader writes.
 */
package com.jalbenia.yixian.wisdomtravel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalbenia.yixian.wisdomtravel.receiver.DownLoadService;

import java.io.File;
import java.util.List;

/**
 * Installed version, the downloaded update APK and running services.
 */
public class AppUtil {

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives 0 when this package's info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives an empty string, never null, so callers such as the IM init in InitializeService
        // always get a value.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Deletes an update APK left by an earlier download. */
    public static void removeOldApk() {
        File apk = DownLoadService.apkFile();
        if (apk.exists()) {
            apk.delete();
        }
    }

    /** Whether a service of this app with that class name (simple or full) is running. */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the system will report.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            String name = info.service.getClassName();
            // Matches the full class name, or a name ending in a dot plus the given text. For
            // example, "DownLoadService" matches
            // com.jalbenia.yixian.wisdomtravel.receiver.DownLoadService, but "LoadService" does
            // not.
            if (name.equals(className) || name.endsWith("." + className)) {
                return true;
            }
        }
        return false;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
