/*
 * Checks and requests runtime permissions for the Context it wraps. When the system says a
 * rationale should be shown, it sends the user to the app's settings page through a dialog. It
 * also offers a static Wi-Fi check. The request methods and the dialog path cast the context to
 * Activity, so they need an Activity.
 */
package com.jalbenia.im.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * @类描述：兼容版权限工具类
 */
public class PermissionHelper {

    public static final String PACKAGE = "package:";
    //context
    private Context context;

    /**
     * The context must be an Activity for permissionsCheck, permissionsCheck2 and the settings
     * dialog, because those cast it.
     */
    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * 单个或多个权限
     *
     * @param permissions 要检查的一个或多个权限。可变参数
     * @return true-权限已获取；false-权限未获取
     */
    public boolean checkPermissions(String... permissions) {
        // Returns false at the first permission that is not granted, so the result is true only if
        // every permission is granted; an empty argument list gives true.
        boolean result = false;
        for (String permission : permissions) {
            if (!checkPermission(permission)) {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * @param permission 要检查的一个
     * @return true-权限已获取；false-权限未获取
     */
    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取单个权限
     *
     * @param permission  权限 eg: WRITE_EXTERNAL_STORAGE
     * @param requestCode 请求码
     */
    public void permissionsCheck(String permission, int requestCode) {
        Log.d("showRecordingDialog5", "yes,do this" + System.currentTimeMillis());
        // 请求权限
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            showSettingsDialog();
        } else {
            Log.d("showRecordingDialog6", "yes,do this" + System.currentTimeMillis());
            // The result comes back to the Activity's onRequestPermissionsResult with this
            // requestCode.
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        }
    }


    /**
     * 获取两个权限
     *
     * @param permission  权限 eg: WRITE_EXTERNAL_STORAGE
     * @param permission2 第二个权限
     * @param requestCode 请求码
     */
    public void permissionsCheck2(String permission, String permission2, int requestCode) {
        // 请求权限
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission2)) {
            // 直接申请权限
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission, permission2}, requestCode);

        } else {
            // Reached if either permission has the rationale flag set. Otherwise both are
            // requested together under one requestCode.
            showSettingsDialog();
        }
    }


    /********************************** 出现权限弹框 ********************************************************************/

    /**
     * 前往权限设置诱导
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。\n\n最后点击两次后退按钮，即可返回。");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }

        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            /**
             * 前往权限设置页面
             */
            public void onClick(DialogInterface dialog, int i) {
                // The positive button opens this app's system detail page, where the user grants
                // permissions by hand.
                startAppSettings();
            }
        });

        builder.show();
    }

    /**
     * 启动应用的设置,包名 android.content.Intent
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI "package:" plus the package name picks out this app's detail page.
        intent.setData(Uri.parse(PACKAGE + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * 判断WiFi是否可用
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, so the method returns false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

}
