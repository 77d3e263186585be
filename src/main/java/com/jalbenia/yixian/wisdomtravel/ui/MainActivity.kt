/*
 * Hosts the app's main screen: five tab fragments switched by a bottom radio group, plus handlers
 * for IM socket events and incoming video calls. The activity creates or restores the fragments in
 * init, registers itself with EventBus, the RTC manager and the IM socket, and checks runtime
 * permissions. The update check in updateApp runs only once those permissions are granted, either
 * right away or after the permission dialog returns. The bottom bar can be hidden or shown through
 * EventBus, and the back key sends the task to the background instead of finishing the activity.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.KeyEvent
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.jalbenia.im.chat.IMManager
import com.jalbenia.im.chat.listeners.SocketConnectionListener
import com.jalbenia.im.core.utils.Toaster
import com.jalbenia.im.core.utils.UserManager
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager
import com.jalbenia.im.videochat.webrtc.callbacks.WeMeetingRtcManagerCallbacks
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.pushAlias
import com.jalbenia.yixian.wisdomtravel.app.pushTag
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.bean.BarStatusBean
import com.jalbenia.yixian.wisdomtravel.fragment.ImPressFragment
import com.jalbenia.yixian.wisdomtravel.fragment.MainFragment
import com.jalbenia.yixian.wisdomtravel.fragment.MyNewFragment
import com.jalbenia.yixian.wisdomtravel.fragment.RecommandNewFragment
import com.jalbenia.yixian.wisdomtravel.fragment.SocialNewFragment
import com.jalbenia.yixian.wisdomtravel.receiver.UpdateService
import com.jalbenia.yixian.wisdomtravel.ui.im.IncomeCallActivity
import com.jalbenia.yixian.wisdomtravel.utils.AppUtil
import com.jalbenia.yixian.wisdomtravel.utils.BackHandlerHelper
import com.jalbenia.yixian.wisdomtravel.utils.ColorUtils
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_main.*

import me.yokeyword.fragmentation.SupportFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for RTC calls, socket connection events and MainFragment interactions, so
 * every callback here reacts to events from those sources.
 */
class MainActivity : BaseWisdomActivity(), WeMeetingRtcManagerCallbacks, SocketConnectionListener, MainFragment.OnFragmentInteractionListener {

    /**
     * Ends up true only if every entry in permissionList is already granted; it decides whether
     * updateApp runs in onCreate or waits for onRequestPermissionsResult.
     */
    private var isFetchPermission: Boolean = false
    /**
     * Five tab fragments indexed by the FIRST to FIFTH constants, filled in init; later reads use
     * !!, so each slot must be set before the radio listener or onActivityResult use it.
     */
    val mFragments: Array<SupportFragment?> = arrayOfNulls(5)
    private val permissionList = arrayOf<String>(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
            , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WAKE_LOCK, Manifest.permission.DISABLE_KEYGUARD)
    /**
     * A set so that pushTag is stored once, however often init runs on this instance.
     */
    private val setTags: HashSet<String> = HashSet()

    override fun onConnecting() {
    }

    override fun onConnectFailure() {
    }

    override fun onConnectSuccess() {
    }

    /**
     * Called when the socket reports the account was signed in elsewhere; the toast is posted to
     * the UI thread, while logout runs right away on the calling thread.
     */
    override fun singleSignOn() {
        Log.d("SOCKET ", "auth ack = SSO")
        runOnUiThread {
            Log.e("SSO", "您的账号于另一终端登录，您被迫下线！")
            Toaster.shortToast("您的账号于另一终端登录，您被迫下线！")
        }
        UserManager.logout(this, "--2")
    }

    override fun onAuthSuccess() {
    }

    private fun registerQbChatListeners() {
        IMManager.getInstance().addSocketListener(this)
    }

    fun unregisterQbChatListeners() {
        IMManager.getInstance().removeSocketListener(this)
    }

    /**
     * RTC callback that opens the incoming-call screen with this activity as context.
     */
    override fun onReceiveCall() {
        IncomeCallActivity.start(this)
    }

    /**
     * Checks the impress tab's button and shows the fragment in slot FOURTH.
     */
    override fun onFragmentInteraction() {
        rn_impress.isChecked = true
        showHideFragment(mFragments[FOURTH]!!)
    }

    /**
     * init must run before the tab listener is set, because every tab branch dereferences
     * mFragments with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init(savedInstanceState)
        WeMeetingRTCManager.getInstance().addWeMeetingRtcManagerCallbacks(this)
        registerQbChatListeners()
        // Starts as true, so below API 23, where permissions are granted at install, updateApp
        // runs at once.
        isFetchPermission = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any permission is missing, for example CAMERA, the flag becomes false and the
            // whole list is requested with code 101.
            for (i in permissionList) {
                if (ContextCompat.checkSelfPermission(this,
                        i) != PackageManager.PERMISSION_GRANTED) {
                    isFetchPermission = false
                }
            }
            if (!isFetchPermission)
                ActivityCompat.requestPermissions(this,
                        permissionList,
                        101)
        }
        if (isFetchPermission)
            updateApp()
        // Maps each tab id to its fragment slot; rn_recommand uses slot SECOND and rn_community
        // uses slot THIRD.
        rp_main.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rn_home -> {
                    showHideFragment(mFragments[FIRST]!!)
                }
                R.id.rn_community -> {
                    showHideFragment(mFragments[THIRD]!!)
                }
                R.id.rn_impress -> {
                    showHideFragment(mFragments[FOURTH]!!)
                }
                R.id.rn_mine -> {
                    showHideFragment(mFragments[FIFTH]!!)
                }
                R.id.rn_recommand -> {
                    showHideFragment(mFragments[SECOND]!!)
                }
            }
        }
    }

    /**
     * Registering with EventBus here is paired with unregistering in onDestroy; barStatus is the
     * subscriber it delivers to.
     */
    private fun init(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        ColorUtils.setLightMode(this)
        // On a fresh start the fragments are created and loaded. After a restore they are looked
        // up again instead, because loading them a second time would add duplicate fragments.
        if (savedInstanceState == null) {
            mFragments[FIRST] = MainFragment.newInstance()
            mFragments[SECOND] = RecommandNewFragment.newInstance()
            mFragments[THIRD] = SocialNewFragment.newInstance()
            mFragments[FOURTH] = ImPressFragment.newInstance()
            mFragments[FIFTH] = MyNewFragment()

            // Loads all five fragments into the container and shows the one at FIRST; the others
            // start hidden.
            loadMultipleRootFragment(R.id.container_main_two, FIRST, mFragments[FIRST], mFragments[SECOND], mFragments[THIRD], mFragments[FOURTH], mFragments[FIFTH])
        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = findFragment(MainFragment::class.java)
            mFragments[SECOND] = findFragment(RecommandNewFragment::class.java)
            mFragments[THIRD] = findFragment(SocialNewFragment::class.java)
            mFragments[FOURTH] = findFragment(ImPressFragment::class.java)
            mFragments[FIFTH] = findFragment(MyNewFragment::class.java)
        }
        setTags.add(pushTag)

        // Sends the tag set and the alias to JPush, both with sequence 0.
        JPushInterface.setTags(this, 0, setTags)
        JPushInterface.setAlias(this, 0, pushAlias)
    }

    /**
     * Each analytics start call here has a matching end call in onPause.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("Main")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("Main")
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        MobclickAgent.onPageEnd("Main")
        EventBus.getDefault().unregister(this)
        unregisterQbChatListeners()
    }

    /**
     * Runs on the main thread; type 1 hides the bottom bar, type 2 shows it, and any other value
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun barStatus(statusBean: BarStatusBean) {
        if (statusBean.type == 1) {
            rp_main.visibility = View.GONE
        } else if (statusBean.type == 2) {
            rp_main.visibility = View.VISIBLE
        }
    }

    /**
     * Slot indices into mFragments, also passed to loadMultipleRootFragment to choose the first
     * tab shown.
     */
    companion object {
        private const val FIRST = 0
        private const val SECOND = 1
        private const val THIRD = 2
        private const val FOURTH = 3
        private const val FIFTH = 4
    }

    /**
     * Deletes the old APK, then starts an update check using the current version code as a string.
     */
    private fun updateApp() {
        AppUtil.removeOldApk()
        UpdateService.Builder.create(AppUtil.getVersionCode(this).toString(),
                "已是最新版本").build(this)
    }

    /**
     * Lets fragments handle back first; if none does, the task moves to the background without
     * finishing, and the key is always consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!BackHandlerHelper.handleBackPress(this)) {
                moveTaskToBack(false)
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Forwards the result only to fragments that are not hidden, which is normally the current
     * tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (i in 0 until mFragments.size) {
            if (!mFragments[i]!!.isHidden())
                mFragments[i]!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request 101 is handled, and only grantResults[0] is checked, which matches
        // RECORD_AUDIO, the first entry requested; if it was granted, the deferred update check
        // runs.
        if (requestCode == 101 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateApp()
        }
    }

}
