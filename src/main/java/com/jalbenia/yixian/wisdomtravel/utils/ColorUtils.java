package com.jalbenia.yixian.wisdomtravel.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status bar icons over a light status bar: the platform flag from Android 6, and the MIUI
 * and Flyme window flags, which those systems read on older versions.
 */
public class ColorUtils {

    public static void setLightMode(Activity activity) {
        if (activity == null) {
            return;
        }
        setMIUIStatusBarDarkIcon(activity, true);
        setMeizuStatusBarDarkIcon(activity, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** MIUI: the extra window flag for dark status bar icons; ignored elsewhere. */
    public static void setMIUIStatusBarDarkIcon(Activity activity, boolean darkIcon) {
        Window window = activity.getWindow();
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, darkIcon ? flag : 0, flag);
        } catch (Exception ignored) {
            // not MIUI
        }
    }

    /** Flyme: the meizuFlags bit for dark status bar icons; ignored elsewhere. */
    public static void setMeizuStatusBarDarkIcon(Activity activity, boolean darkIcon) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        try {
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, darkIcon ? value | bit : value & ~bit);
            activity.getWindow().setAttributes(lp);
        } catch (Exception ignored) {
            // not Flyme
        }
    }
}
