package com.jalbenia.yixian.wisdomtravel.receiver

import android.app.IntentService
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.jalbenia.im.core.WMClient
import com.jalbenia.im.push.PushManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.utils.AppUtil

/**
 * The app's start. start() sets up the IM SDK at once on the calling (main) thread: the SDK's
 * toasts and handlers bind to that thread's Looper and its activity callbacks must be in place
 * before the first screen. The push and crash services register afterwards in this service.
 * Addresses and keys come from res/values/app_settings.xml.
 */
class InitializeService : IntentService("InitializeService") {

    companion object {
        fun start(context: Context) {
            val app = context.applicationContext
            val client = WMClient.getInstance()
            client.setAccountInfo(
                app, app.getString(R.string.im_app_id), app.getString(R.string.im_auth_key),
                app.getString(R.string.im_auth_secret), app.getString(R.string.im_account_key)
            )
            client.setServiceInfo(app.getString(R.string.im_api_url), app.getString(R.string.im_api_url), app.getString(R.string.im_server_url))
            client.init(app, AppUtil.getVersionName(app))
            try {
                app.startService(Intent(app, InitializeService::class.java))
            } catch (e: IllegalStateException) {
                // Android 8+ refuses a service start while the app is in the background.
                Thread { registerServices(app) }.start()
            }
        }

        private fun registerServices(app: Context) {
            JPushInterface.init(app)
            WMClient.getInstance().initPush(app)
            PushManager.getInstance().initMiPush(app.getString(R.string.mipush_app_id), app.getString(R.string.mipush_app_key))
            WMClient.getInstance().initBugly(app)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        registerServices(applicationContext)
    }
}
