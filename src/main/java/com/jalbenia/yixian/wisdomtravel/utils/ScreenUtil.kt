/*
 * Provides stateless screen helpers that work from a passed Context or from
 * MyApplication.getInstance(). They convert between dp and px using display density and read
 * screen width, height and status bar height in pixels. They can also wake and unlock the device,
 * or hide the navigation bar for an Activity according to the running API level. Each call reads
 * current system values, so no state is kept between calls.
 */
package com.jalbenia.yixian.wisdomtravel.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.WindowManager

import com.jalbenia.yixian.wisdomtravel.app.MyApplication

object ScreenUtil {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(mContext: Context, dpValue: Float): Int {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        val scale = mContext.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dip(mContext: Context, pxValue: Float): Int {
        val scale = mContext.resources.displayMetrics.density
        // Same rounding in reverse: 100px at density 3 gives 33.33 + 0.5, which becomes 33dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 获得屏幕的宽高
     * @param mContext
     * @return width = [0]  height = [1]
     */
    private fun getScreenSize(mContext: Context): IntArray {
        // Index 0 is the width and index 1 is the height, both in pixels from the current display
        // metrics.
        val dm = mContext.resources.displayMetrics
        val screenWidth = dm.widthPixels//手机屏幕的宽度
        val screenHeight = dm.heightPixels //手机屏幕的高度
        return intArrayOf(screenWidth, screenHeight)
    }

    /**
     * 获得屏幕顶部的通知栏高度
     */
    fun getStatusBarHeight(mContext: Context): Int {
        // Stays 0 if any reflection step throws, so callers get 0 rather than an exception.
        var statusBarHeight = 0
        try {
            // Reflects on the platform's internal dimension class to obtain the status_bar_height
            // resource id, then resolves that id to pixels through the given context's resources.
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(obj).toString())
            statusBarHeight = mContext.resources.getDimensionPixelSize(x)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

        return statusBarHeight
    }

    /**
     * 获得屏幕的宽度
     */
    fun getScreenWidth(mContext: Context): Int {
        return getScreenSize(mContext)[0]
    }

    /**
     * 获得屏幕的高度
     */
    fun getScreenHeight(mContext: Context): Int {
        return getScreenSize(mContext)[1]
    }

    /**
     * 唤醒手机屏幕并解锁
     */
    fun wakeUpAndUnlock() {
        // 获取电源管理器对象
        val pm = MyApplication.getInstance().getSystemService(Context.POWER_SERVICE) as PowerManager
        val screenOn = pm.isScreenOn
        // Only when the screen is off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns it on,
        // with a 10000 ms timeout on acquire.
        if (!screenOn) {
            // 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
            @SuppressLint("InvalidWakeLockTag") val wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright")
            wl.acquire(10000)
            wl.release()
        }

        val km = MyApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager// 键盘锁管理器对象
        // The keyguard lock is re-enabled first and then disabled, which dismisses the non-secure
        // lock screen.
        val keyguardLock = km.newKeyguardLock("unLock")
        keyguardLock.reenableKeyguard()
        keyguardLock.disableKeyguard() // 解锁
    }
    /**
     * API 12 to 18 get only the hide-navigation flag. API 19 and above also get fullscreen,
     * immersive sticky and a translucent navigation bar. API 11 and below are left unchanged.
     */
    fun hideBottomUIMenu(context: Activity) {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            val v = context.window.decorView
            v.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            context.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            val decorView = context.window.decorView
            // Immersive sticky lets a swipe reveal the bars temporarily while the flags stay set.
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            decorView.systemUiVisibility = uiOptions
        }
    }
}
