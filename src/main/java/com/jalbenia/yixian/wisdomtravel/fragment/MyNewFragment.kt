/*
 * Shows the user's account page in a WebView and lets that page drive login, navigation and an
 * emergency audio or video call through this fragment, which it sees as the JavaScript object
 * "bridge". A background location client keeps the latest coordinates in fields that needHelp and
 * aidHelp read later. The call path is needHelp saving the IM user and opening the bottom dialog,
 * then a dialog choice setting isVedioCall and calling aidHelp. An HTTP success then leads to
 * publicVoiceCommunity checking permissions, startCall(Boolean, String) and createDialog, whose
 * callback starts the RTC call and CallingService. File picks requested by the page are held in a
 * callback field until onActivityResult answers it.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.jalbenia.im.auth.WeMeetingAuthManager
import com.jalbenia.im.chat.IMManager
import com.jalbenia.im.chat.model.QBUserType
import com.jalbenia.im.contacts.model.QBUser
import com.jalbenia.im.core.WMClient
import com.jalbenia.im.core.utils.PaaSTokenUtils
import com.jalbenia.im.core.utils.SharedPreferencesUtil
import com.jalbenia.im.core.utils.Toaster
import com.jalbenia.im.db.QbDialogDbManager
import com.jalbenia.im.db.QbUsersDbManager
import com.jalbenia.im.dialog.WeMeetingDialogManager
import com.jalbenia.im.dialog.model.QBChatDialog
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager
import com.jalbenia.im.videochat.webrtc.WebRtcSessionManager
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.MyApplication
import com.jalbenia.yixian.wisdomtravel.app.passToken
import com.jalbenia.yixian.wisdomtravel.app.imUserId
import com.jalbenia.yixian.wisdomtravel.app.pushAlias
import com.jalbenia.yixian.wisdomtravel.app.pushTag
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.app.userId
import com.jalbenia.yixian.wisdomtravel.app.userImg
import com.jalbenia.yixian.wisdomtravel.app.userName
import com.jalbenia.yixian.wisdomtravel.app.userPhone
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.BarStatusBean
import com.jalbenia.yixian.wisdomtravel.bean.LatBean
import com.jalbenia.yixian.wisdomtravel.bean.UserBean
import com.jalbenia.yixian.wisdomtravel.bean.im.AidBean
import com.jalbenia.yixian.wisdomtravel.bean.im.PaaSTokenBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.receiver.ConnectService
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService
import com.jalbenia.yixian.wisdomtravel.ui.MapActivity
import com.jalbenia.yixian.wisdomtravel.utils.NetUtil
import com.jalbenia.yixian.wisdomtravel.utils.im.ImUtils
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

import internet.callback.QBEntityCallback
import internet.exception.QBResponseException

import kotlinx.android.synthetic.main.tab_my_fragmentlayout.*

import org.greenrobot.eventbus.EventBus

class MyNewFragment : BaseFragment() {

    /**
     * Request code used by onShowFileChooser; on Lollipop and later onActivityResult does not
     * check it and answers any pending uploadMessage.
     */
    val REQUEST_SELECT_FILE = 100
    /**
     * Request code used by the openFileChooser overloads; before Lollipop onActivityResult only
     * delivers a file when this code comes back.
     */
    private val FILECHOOSER_RESULTCODE = 2

    /**
     * Single-Uri callback stored by the openFileChooser overloads until onActivityResult answers
     * it and sets it back to null.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-Uri callback stored by onShowFileChooser; at most one is kept, and a new request first
     * answers the old one with null.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    //--------------QBIM------------
    private var dialogDbManager: QbDialogDbManager? = null
    /**
     * startCall(Boolean, ArrayList) dereferences this with !! when its list argument is null, so
     * it must be set before postAudio or postVedio reach that call.
     */
    private var qbDialog: QBChatDialog? = null
    private var opponents = ArrayList<QBUser>()

    /**
     * Set by the bottom dialog before aidHelp runs and read again much later inside createDialog's
     * success callback, so the choice must stay unchanged while the request chain is in flight.
     */
    var isVedioCall: Boolean = false//用于判断是语音通话还是视频通话

    /**
     * One listener instance is created with the fragment, so the same object is registered in
     * initLocation and unregistered in onDestroyView.
     */
    internal var myListener: MyLocationListener? = MyLocationListener()

    /**
     * Both coordinates stay 0.0 until the first fix arrives; aidHelp sends them regardless, giving
     * "0.0,0.0" before any fix.
     */
    private var mCurrentLat: Double = 0.toDouble()
    private var mCurrentLon: Double = 0.toDouble()

    /**
     * Becomes true on the first non-null fix and is never reset; needHelp("1") only answers the
     * page when it is true.
     */
    private var isLocation: Boolean = false

    internal var mLocClient: LocationClient? = null
    //录制视频录音
    private val permissionList = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)

    /**
     * Result of the permission scan in publicVoiceCommunity; a call is started only when it ends
     * true.
     */
    private var isFetchPermission: Boolean = false

    //当前页面的主机名，用于限制js接口的调用来源
    @Volatile
    private var pageHost: String? = null

    /**
     * The IM dialog database manager is fetched before the view exists; the synthetic view fields
     * used elsewhere only resolve after this returns the inflated layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialogDbManager = QbDialogDbManager.getInstance(activity)
        return inflater.inflate(R.layout.tab_my_fragmentlayout, container, false)
    }

    /**
     * The offline panel shown here is hidden again by onPageStarted when the load begins and shown
     * once more by onReceivedError if that load fails.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        if (!NetUtil.isConnected(activity)) {
            ll_error_mine.visibility = View.VISIBLE
        }

        web_mine.loadUrl("https://ly.travel.example/#/mine")
    }

    companion object {
        /**
         * Arguments are an empty Bundle; nothing in this fragment reads them.
         */
        fun newInstance(): MyNewFragment {
            val fragment = MyNewFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * initWebSetting runs first so the bridge and clients are attached before the page loads, and
     * only then does location tracking start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWebSetting()

        initLocation()

        if (userId.isNotEmpty() && imUserId.isNotEmpty()) {

        }

        // Retry reloads the current page, which passes through onPageStarted again and hides the
        // error panel.
        tv_retry_error.setOnClickListener {
            web_mine.reload()
        }

        btn_video.setOnClickListener {
            showBottomDialog()
        }
    }

    //定位
    private fun initLocation() {
        // The client is built from the host activity and the listener is registered before
        // start(), so no fix is missed.
        mLocClient = LocationClient(activity)
        mLocClient!!.registerLocationListener(myListener)
        //设置定位参数
        val option = LocationClientOption()
        // 设置 LocationMode.Hight_Accuracy(高精度) GPS+Network；Battery_Saving(低功耗)，Network；Device_Sensors(仅限用户)设备，GPS；默认高精度。
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        // 设置 true（打开）GPS；默认false（关闭） GPS，详情 SDK 模块说明(LocationClientOption)。
        option.isOpenGps = false
        // Coordinate type string passed to the location SDK; the stored latitude and longitude are
        // in whatever system this selects.
        option.coorType = "bd09ll"
        //设定定位事想要或者位置的描述
        option.setIsNeedLocationDescribe(true)
        // 设置 int 1、 Priority_GPS 当 GPS 可用，而且获取もた速度<=5 米是，返回 GPS 数据:2、 Priority_Network/
        // Hight_Accuracy 无论 GPS 是否可用，返回网络数据:3、 Priority_Device 无论 GPS 是否可用，不返回网络数据。
        option.priority = 2
        //设置 true（表示返回地址信息/默认）， false（不获取反着呢数据）
        option.setIsNeedAddress(true)
        //设置定位间隔
        option.scanSpan = 1000
        //设置获取附近 POI 信息
        option.setIsNeedLocationDescribe(true)
        // Options are applied before start(); with scanSpan 1000 the client asks for a fix about
        // every 1000 ms, each going to MyLocationListener.
        mLocClient!!.locOption = option
        mLocClient!!.start()
    }

    /**
     * Refuses to start when the WebRTC session manager already reports a conversation; otherwise
     * starts an audio call only if the IM client is logged in.
     */
    private fun postAudio() {
        val instance = WebRtcSessionManager.getInstance(MyApplication.getInstance())
        if (instance.isConversation()) {
            Toaster.shortToast("您已经有一个通话正在进行")
        } else {
            if (isLoggedInChat()) {
                startCall(false, null)
            }
        }
    }

    private fun postVedio() {
        val instance = WebRtcSessionManager.getInstance(
                MyApplication.getInstance())

        if (instance.isConversation()) {
            Toaster.shortToast("您已经有一个通话正在进行")
        } else {
            if (isLoggedInChat()) {
                startCall(true, null)
            }
        }
    }

    /**
     * Builds the list of IM ids to ring, either from qbDialog's occupants or from the given users,
     * removes the current user, then starts the RTC call on qbDialog and the calling service.
     */
    fun startCall(isVideoCall: Boolean, opponents: ArrayList<QBUser>?) {
        val opponentsList = ArrayList<String>()
        if (opponents == null) {
            opponentsList.addAll(qbDialog!!.occupants)
        } else {
            val opponentsIds = ArrayList<String>()
            if (!opponents.isEmpty()) {
                for (user in opponents) {
                    // IMS users are addressed by phone, others by id: a user with isIms true and
                    // phone "123" adds "phone:123", while one with id "42" adds "42".
                    if (user.isIms) {
                        opponentsIds.add("phone:" + user.phone)
                    } else {
                        opponentsIds.add(user.id)
                    }
                }
            }
            opponentsList.addAll(opponentsIds)
        }
        val currentUser = IMManager.getCurrentUser()
        // The caller is removed so they never ring themselves; IMManager.getCurrentUser() must be
        // non-null here because of !!.
        opponentsList.remove(currentUser!!.id)

        WeMeetingRTCManager.getInstance().startCall(opponentsList, isVideoCall, qbDialog)

        if (isVideoCall) {
            CallingService.start(activity, false, isVideoCall, null, false)
        } else {
            CallingService.start(activity, false, isVideoCall, null, false)
        }
    }

    /**
     * Wraps the given id in a single FRIEND QBUser with a fixed display name and asks createDialog
     * to open a one-to-one dialog with it.
     */
    private fun startCall(isVideoCall: Boolean, dialogId: String) {
        val qbUserList = ArrayList<QBUser>()

        val user = QBUser()
        user.id = dialogId
        user.fullName = "报警指挥中心"
        user.fullNamePinyin = "BaoJingZhiHuiZhongXin"
        user.type = QBUserType.FRIEND
        qbUserList.add(user)

        Log.i("startCall", "startCall------------------报警指挥中心")

        // The user is written to the local user database before the dialog is requested; this
        // needs the fragment to still be attached because of activity!!.
        QbUsersDbManager.getInstance(activity!!.applicationContext).saveUser(user) //保存返回的用户
        // 创建一对一群聊
        createDialog(qbUserList)

    }

    /**
     * Asks the dialog manager to create a dialog with the selected users; the call itself only
     * starts in the asynchronous success callback.
     */
    private fun createDialog(selectedUsers: ArrayList<QBUser>) {
        WeMeetingDialogManager.getInstance().createDialogWithSelectedUsers(selectedUsers,
                object : QBEntityCallback<QBChatDialog> {
                    override fun onSuccess(qbDialog: QBChatDialog, bundle: Bundle) {
                        Log.i("MyNewFrg", "-MyNewFrg----------------onSuccess-")
                        val opponentsList = ArrayList<String>()
                        opponentsList.addAll(qbDialog.occupants)
                        val currentUser = IMManager.getCurrentUser()
                        opponentsList.remove(currentUser!!.id)

                        // isVedioCall is read at callback time, not at request time, so it
                        // reflects whatever the bottom dialog last set.
                        WeMeetingRTCManager.getInstance().startCall(opponentsList, isVedioCall, qbDialog)

                        Log.i("MyNewFrg", "-MyNewFrg-----------------" + qbDialog.dialogId + "-------" + qbDialog.name + "-----" + qbDialog.photo)

                        if (isVedioCall) {
                            CallingService.start(activity, false, isVedioCall, null, false)
                        } else {
                            CallingService.start(activity, false, isVedioCall, null, false)
                        }

                    }

                    override fun onError(e: QBResponseException, bundle: Bundle) {
                        Log.i("MyNewFrg", "-MyNewFrg----------------onError-")
                        // Error code 10004 shows an extra generic toast first; every error then
                        // also shows the exception message.
                        if (e.errorCode == 10004) {
                            Toaster.shortToast("创建会话失败")
                        }
                        Toaster.shortToast(e.message)
                    }
                })
    }

    /**
     * Same dialog creation request, but the success branch only logs the new dialog id and no call
     * is started from here.
     */
    private fun createDialog(selectedUsers: ArrayList<QBUser>, opponents: ArrayList<String>, isVideoCall: Boolean) {
        WeMeetingDialogManager.getInstance().createDialogWithSelectedUsers(selectedUsers,
                object : QBEntityCallback<QBChatDialog> {
                    override fun onSuccess(qbChatDialog: QBChatDialog, bundle: Bundle) {
                        Log.i("qbChatDialog", "qbChatDialog--------------------" + qbChatDialog.dialogId)
                    }

                    override fun onError(e: QBResponseException, bundle: Bundle) {
                        if (e.errorCode == 10004) {
                            Toaster.shortToast("创建会话失败")
                        }
                        Toaster.shortToast(e.message)
                    }
                })
    }

    /**
     * Restarts the call service with the IM user saved in preferences; does nothing when no user
     * was saved.
     */
    fun tryReLoginToChat() {
        if (ImUtils.getPrefsHelper().hasQbUser()) {
            val qbUser = ImUtils.getPrefsHelper().qbUser
            WeMeetingRTCManager.getInstance().startCallService(qbUser)
        }
    }

    /**
     * Returns false after a toast and a re-login attempt; the caller does not retry, so the user
     * has to trigger the call again.
     */
    fun isLoggedInChat(): Boolean {
        if (!WMClient.getInstance().isLoggedIn) {
            Toaster.shortToast(R.string.dlg_signal_error)
            tryReLoginToChat()
            return false
        }
        return true
    }

    /**
     * The location listener is removed and the client stopped so no fixes arrive after the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mLocClient?.unRegisterLocationListener(myListener)
        mLocClient?.stop()
        mLocClient = null
        // The bridge is removed and history cleared before teardown, and the WebView is detached
        // from its parent before destroy() is called.
        if (web_mine != null) {
            web_mine.removeJavascriptInterface("bridge")
            web_mine.clearHistory()
            if (web_mine.parent != null) {
                (web_mine.parent as ViewGroup).removeView(web_mine)
            }
            web_mine.destroy()
        }
    }

    /**
     * Every time the fragment becomes visible again the mine page is loaded afresh.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            web_mine.loadUrl("https://ly.travel.example/#/mine")
        }
    }

    /**
     * Enables JavaScript, DOM storage, app cache and database storage, appends a marker to the
     * default user agent, registers this fragment as "bridge" and loads the page, then attaches
     * the page-load and chrome clients.
     */
    private fun initWebSetting() {
        StatusBarUtil.setTranslucentForImageView(activity, 0, web_mine)
        web_mine.settings.javaScriptEnabled = true
        val getUserAgentString = web_mine.settings.userAgentString
        web_mine.settings.javaScriptCanOpenWindowsAutomatically = true
        //设置user agent
        web_mine.settings.userAgentString = "$getUserAgentString; HFWSH /AndroidApp"
        //启用DOM存储
        web_mine.settings.domStorageEnabled = true;
        // App cache limit: 1024 * 1024 * 8 = 8,388,608 bytes, converted to Long because the setter
        // takes a long.
        web_mine.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        web_mine.settings.allowFileAccess = true
        web_mine.settings.setAppCacheEnabled(true)
        //设置缓存路径
        val appCachePath = this.activity!!.cacheDir.absolutePath
        web_mine.settings.setAppCachePath(appCachePath)
        //开启数据库保存
        web_mine.settings.databaseEnabled = true
        //android和js交互
        web_mine.addJavascriptInterface(this, "bridge")
        //加载地址
        web_mine.loadUrl("https://ly.travel.example/#/mine")

        //加载监听
        web_mine.webViewClient = object : WebViewClient() {
            // Each navigation rewrites pageHost before any bridge call from the new page can
            // arrive: an https URL stores its host, any other scheme stores null, which makes
            // isAppPage reject bridge calls.
            override fun onPageStarted(webView: WebView, s: String, bitmap: Bitmap?) {
                val pageUri = Uri.parse(s)
                pageHost = if ("https" == pageUri.scheme) pageUri.host else null
                super.onPageStarted(webView, s, bitmap)
                psBar_mine.visibility = View.VISIBLE
                ll_error_mine.visibility = View.GONE
            }

            // Only hides the progress bar; the error panel is left as onReceivedError set it.
            override fun onPageFinished(webView: WebView, s: String?) {
                super.onPageFinished(webView, s)
                psBar_mine.visibility = View.GONE

            }

            // This four-argument error callback hides the progress bar and shows the error panel
            // with a fixed message.
            override fun onReceivedError(webView: WebView, i: Int, s: String?, s1: String?) {
                super.onReceivedError(webView, i, s, s1)
                psBar_mine.visibility = View.GONE
                ll_error_mine.visibility = View.VISIBLE
                tv_error_state.text = "系统错误"
            }

        }

        web_mine.webChromeClient = object : WebChromeClient() {

            // WebView reports progress as 0 to 100, which is written straight to the progress bar.
            override fun onProgressChanged(webView: WebView, i: Int) {
                super.onProgressChanged(webView, i)
                psBar_mine.progress = i
            }

            // The three openFileChooser variants all keep the single-Uri callback and open an
            // image-only GET_CONTENT chooser under FILECHOOSER_RESULTCODE; the pick comes back
            // through onActivityResult.
            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                this@MyNewFragment.mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                this@MyNewFragment.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE)
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>,
                                          acceptType: String?, capture: String?) {
                this@MyNewFragment.mUploadMessage = uploadMsg
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                this@MyNewFragment.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE)
            }

            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                this@MyNewFragment.mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                this@MyNewFragment.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
            }

            //For Android 5.0+
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                    mWebView: WebView, filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                // A still pending callback is answered with null first, so the page's earlier
                // request completes before the new one replaces it.
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }

                uploadMessage = filePathCallback

                // The intent is built from the page's own chooser parameters, such as its accepted
                // types.
                val intent = fileChooserParams.createIntent()
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    // With no app to handle the intent the callback is dropped and false tells
                    // WebView no chooser was shown, so onActivityResult will not answer it.
                    uploadMessage = null
                    Toast.makeText(getActivity(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                    return false
                }

                return true
            }
        }

    }

    //webview接口
    /**
     * @title 内部导航
     */
    @JavascriptInterface
    fun internalNavigation(msg: String) {
        // Parses the page's JSON into a LatBean and opens MapActivity with it under "INNER" plus
        // isInner=true; unlike login and needHelp this entry does not check isAppPage.
        val go_intent = Intent(activity, MapActivity::class.java)
        val latBean = gson.fromJson(msg, LatBean::class.java)
        latBean.lng = latBean.lng
        latBean.lat = latBean.lat
        go_intent.putExtra("INNER", latBean as Parcelable)
        go_intent.putExtra("isInner", true)
        startActivity(go_intent)
    }

    /**
     * @title 站外导航
     */
    @JavascriptInterface
    fun checkMap(msg: String) {
        // Same parsing as internalNavigation, but marks the map screen with IS_OUT=true instead of
        // isInner.
        val outGotent = Intent(activity, MapActivity::class.java)
        val gson = Gson()
        val latBean = gson.fromJson(msg, LatBean::class.java)
        latBean.lng = latBean.lng
        latBean.lat = latBean.lat
        outGotent.putExtra("INNER", latBean as Parcelable)
        outGotent.putExtra("IS_OUT", true)
        startActivity(outGotent)
    }

    /**
     * @title 登录信息
     */
    private fun isAppPage(): Boolean {
        // True only when the current page was loaded over https and its host equals the host of
        // the mine page URL; with no page yet, pageHost is null and the result is false.
        val host = pageHost ?: return false
        return host == Uri.parse("https://ly.travel.example/#/mine").host
    }

    @JavascriptInterface
    fun login(msg: String) {
        // Bridge calls from any other page are ignored before any shared user state is touched.
        if (!isAppPage()) return
        Log.i("Login", "Login-----------xxx-------------------$msg")
        if (msg.isNotEmpty()) {
            val userBean: UserBean = gson.fromJson(msg, UserBean::class.java)
            // These writes go to app-level properties shared with the rest of the app, not to
            // fields of this fragment.
            userId = userBean.id.toString()
            userName = userBean.userNickname.toString()
            // The avatar URL is built by appending the user's image file id as the fileId query
            // parameter of travelApiUrl's file endpoint.
            userImg = "${travelApiUrl}anonVerify/account/file/url?fileId=" + userBean.userImage
            userPhone = userBean.userMobile
            var tagList = HashSet<String>()
            tagList.add(userBean.jiguangTag)
            JPushInterface.setTags(activity, 1, tagList)
            pushTag = userBean.jiguangTag
            pushAlias = userBean.jiguangAlias
        } else {
            // An empty message clears the id, push tag, alias, phone and IM id, while userName and
            // userImg keep their previous values.
            userId = ""
            pushTag = ""
            pushAlias = ""
            userPhone = ""
            imUserId = ""
        }

        // Runs in both branches, so after an empty message the push alias is set to the cleared
        // empty value.
        JPushInterface.setAlias(activity!!.applicationContext, 100, pushAlias)
    }

    @JavascriptInterface
    fun needHelp(msg: String?) {
        // The page calls this with "1" to ask for the coordinates, or with "token,imUserId" to
        // hand over IM credentials.
        if (!isAppPage()) return
        // Bridge methods run off the UI thread, so the dialogs, web_mine.loadUrl and
        // showBottomDialog are all posted to the UI thread.
        activity!!.runOnUiThread {
            showDialog()
            if ("1".equals(msg)) {
                if (isLocation) {
                    // With lon 120.1 and lat 30.2 the page receives
                    // getContactId("150;120.1,30.2;Android-1.0.0"); without a fix nothing is sent
                    // back.
                    val locInfo = "150;$mCurrentLon,$mCurrentLat;Android-1.0.0"
                    web_mine.loadUrl("javascript:getContactId(\"$locInfo\")")
                }

            } else {
                if (msg != null) {
                    // For "abc,42" passToken becomes "abc" and imUserId "42"; without a comma both
                    // substring calls return the whole message, so both get the same value.
                    passToken = msg.substringBefore(",")
                    imUserId = msg.substringAfter(",")
                    // A page that sends the literal text "null" as the token gets the failure
                    // dialog instead of a login.
                    if ("null" != passToken) {
                        val user = QBUser()
                        user.id = imUserId
                        user.fullName = userName
                        WeMeetingAuthManager.getInstance().saveUser(user)
                        SharedPreferencesUtil.saveQbUser(user)
                        HttpManager.setPassToken(passToken)
                        PaaSTokenUtils.saveTokenData()
                        //先断开
                        WeMeetingAuthManager.getInstance().disConnectSocket()
                        // The old socket is disconnected first so that ConnectService opens a
                        // fresh connection with the token just saved.
                        activity!!.startService(Intent(activity, ConnectService::class.java))
                        showBottomDialog()
                    } else {
                        showTipDialog(activity!!, "获取报警信息失败")
                    }
                } else {
                    showTipDialog(activity!!, "获取报警信息失败")
                }
            }
            hideDialog()
        }
    }

    /**
     * Fetches a pass token for imUserId, stores it and starts ConnectService on success; failures
     * show the server message.
     */
    private fun getPassToekn(qbUser: QBUser?) {
        HttpManager.getPassToken(HttpSubscriber(object : OnResultCallBack<PaaSTokenBean> {
            override fun onSuccess(t: PaaSTokenBean) {
                passToken = t.data
                HttpManager.setPassToken(t.data)
                PaaSTokenUtils.saveTokenData()
                activity!!.startService(Intent(activity, ConnectService::class.java))
            }

            override fun onError(code: Int, errorMsg: String) {
                showErrorDialog(activity!!, errorMsg)
            }

        }, lifecycle), imUserId)
    }


    @JavascriptInterface
    fun showDetail() {
        // Posts BarStatusBean(2) on the default EventBus; hideDetail posts BarStatusBean(1), and
        // subscribers react to that value.
        EventBus.getDefault().post(BarStatusBean(2))
    }

    @JavascriptInterface
    fun hideDetail() {
        EventBus.getDefault().post(BarStatusBean(1))
    }

    /**
     * 返回网页上一页
     */
    override fun onBackPressed(): Boolean {
        // Returns true when the press was consumed by going back in WebView history, otherwise
        // defers to the base fragment.
        if (web_mine.canGoBack()) {
            web_mine.goBack()
            return true
        }
        return super.onBackPressed()
    }

    /**
     * 此方法中的 resultCode 是 setResult()(或 finish())中的第一个参数。
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // On Lollipop and later any result goes to uploadMessage; parseResult yields null on
        // cancel, which still completes the page's request.
        super.onActivityResult(requestCode, resultCode, intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no pending callback the result is dropped, for example after the
            // ActivityNotFoundException branch in onShowFileChooser.
            if (uploadMessage == null) return
            uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
            uploadMessage = null
        } else {
            // Before Lollipop only FILECHOOSER_RESULTCODE delivers a Uri: it is the returned data
            // when the result is OK and null otherwise.
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) return
                var result: Uri? = null
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.data
                }
                mUploadMessage!!.onReceiveValue(result)
                mUploadMessage = null
            } else {
                // Any other request code on these versions only shows a failure toast and leaves
                // mUploadMessage as it was.
                Toast.makeText(activity, "Failed to Upload Image", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Bottom sheet offering audio, video or cancel, shown through the child fragment manager.
     */
    private fun showBottomDialog() {
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_bottom_chat_layout)     //设置dialog布局文件
                .setConvertListener(object : ViewConvertListener() {     //进行相关View操作的回调
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        val ll_audio = holder.getView<LinearLayout>(R.id.ll_audio_dialog)
                        val ll_vedio = holder.getView<LinearLayout>(R.id.ll_vedio_dialog)
                        val ll_cancel = holder.getView<LinearLayout>(R.id.ll_cancel_im)

                        ll_audio.setOnClickListener {
                            // isVedioCall must be set before aidHelp, because the later
                            // dialog-creation callback reads it to choose the call type.
                            isVedioCall = false
                            aidHelp()
                            dialog.dismiss()

                        }
                        ll_vedio.setOnClickListener {
                            isVedioCall = true
                            aidHelp()
                            dialog.dismiss()
                        }
                        ll_cancel.setOnClickListener {
                            dialog.dismiss()
                        }

                    }
                })
                .setShowBottom(true)          //设置在底部显示
                .setAnimStyle(R.style.NiceDialog)
                .setDimAmount(0.5f)      //设置背景透明度
                .show(childFragmentManager)   //开始显示dialog
    }

    /**
     * Checks the four audio, storage and camera permissions on Marshmallow and later; earlier
     * versions count as granted. Only when all are granted does it start the call to the fixed id.
     */
    private fun publicVoiceCommunity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissionList) {
                if (ContextCompat.checkSelfPermission(activity!!, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The first missing permission requests all four at once and stops the scan
                    // with the flag false, so this pass does not start a call.
                    ActivityCompat.requestPermissions(activity!!, permissionList, 1001)
                    isFetchPermission = false
                    break
                } else {
                    isFetchPermission = true
                }
            }
        } else {
            isFetchPermission = true
        }

        if (isFetchPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (permission in permissionList) {
                    if (ContextCompat.checkSelfPermission(activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity!!, permissionList, 1001)
                        isFetchPermission = false
                    } else {
                        isFetchPermission = true
                    }
                }
            }

            // The fixed id string goes to startCall(Boolean, String), which turns it into the
            // one-user dialog to call.
            if (isFetchPermission) {
                //activity流转逻辑
                if (isVedioCall) {
                    startCall(true, "000000000000000000000150")
                } else {
                    startCall(false, "000000000000000000000150")
                }
            }
        }
    }


    /**
     * Reports the help request with userId, the client tag and the current "lon,lat" string; the
     * call flow only continues when the response says it succeeded.
     */
    fun aidHelp() {
        HttpManager.needHelp(HttpSubscriber(object : OnResultCallBack<AidBean> {
            override fun onSuccess(t: AidBean) {
                // A response that arrives but does not report success ends the flow silently, with
                // no dialog.
                if (t.isSuccess()) {
                    publicVoiceCommunity()
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                showErrorDialog(activity!!, errorMsg)
            }

        }, lifecycle), "150", userId, "Android-1.0.0",
                "${mCurrentLon},$mCurrentLat")
    }

    /**
     * Inner class so it can write the fragment's coordinate fields; each non-null fix replaces
     * both values and marks isLocation.
     */
    inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation?) {
            // Null callbacks are ignored, keeping the last known coordinates.
            if (location != null) {
                isLocation = true
                mCurrentLat = location.latitude
                mCurrentLon = location.longitude
            }
        }
    }


}
