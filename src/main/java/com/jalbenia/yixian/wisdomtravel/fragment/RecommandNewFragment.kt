/*
 * Hosts the portal page in a WebView and lets that page call back into the app through a
 * JavaScript object named "bridge". The bridge can open map screens, store the user id and push
 * tags, post bar-state events, open external pages and show a share sheet. Bridge methods run off
 * the main thread, so they read the volatile pageUrl and hand UI work to runOnUiThread. File
 * uploads go in a cycle: a chrome-client callback stores a pending ValueCallback and starts a
 * picker, and onActivityResult later answers that callback and clears it.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.setPushAlias
import com.jalbenia.yixian.wisdomtravel.app.setPushTag
import com.jalbenia.yixian.wisdomtravel.app.setUserId
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.BarStatusBean
import com.jalbenia.yixian.wisdomtravel.bean.LatBean
import com.jalbenia.yixian.wisdomtravel.bean.UserBean
import com.jalbenia.yixian.wisdomtravel.ui.ExtralWebActivity
import com.jalbenia.yixian.wisdomtravel.ui.MapActivity
import com.jalbenia.yixian.wisdomtravel.utils.NetUtil
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

import kotlinx.android.synthetic.main.fragment_first.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.find

/**
 * Sets up the WebView in onViewCreated and loads the portal in onLazyInitView, on the retry button
 * and whenever the fragment is shown again.
 */
class RecommandNewFragment : BaseFragment() {
    /**
     * Pending single-URI upload callback from the openFileChooser overloads, answered only when
     * the request code is FILECHOOSER_RESULTCODE on pre-Lollipop devices.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    var subUrl: String? = null
    /**
     * Pending multi-URI upload callback from onShowFileChooser; at most one is kept, and
     * onActivityResult sets it back to null after answering it.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request code that onShowFileChooser passes when it starts the picker.
     */
    val REQUEST_SELECT_FILE = 100
    private val FILECHOOSER_RESULTCODE = 2
    /**
     * Written on the UI thread in onPageStarted and read by bridge methods on another thread, so
     * each read sees the latest started URL.
     */
    @Volatile
    private var pageUrl: String? = null

    companion object {
        private const val PORTAL_URL = "https://travel-portal.example/#/channel/1"

        /**
         * Attaches an empty Bundle so the arguments are never null.
         */
        fun newInstance(): RecommandNewFragment {
            val fragment = RecommandNewFragment()
            fragment.arguments = Bundle()
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_first, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Shows the error panel before loading when there is no connection; onPageStarted and
        // onReceivedError can change it again later.
        if (!NetUtil.isConnected(activity)) {
            ll_error_firtFrg.visibility = View.VISIBLE
        }
        web_firtFrg.loadUrl("https://travel-portal.example/#/channel/1")

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the status bar translucent with zero alpha, offset against the WebView so the page
        // can draw under it.
        StatusBarUtil.setTranslucentForImageView(activity, 0, web_firtFrg)
        // Must run before any loadUrl so the clients, the bridge and JavaScript are in place when
        // the first page starts.
        initWebSetting()
        tv_retry_error.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                web_firtFrg.loadUrl("https://travel-portal.example/#/channel/1")
            }

        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Reloads the portal each time the fragment becomes visible, which throws away any
        // navigation made inside the WebView.
        if (!hidden) {
            web_firtFrg.loadUrl("https://travel-portal.example/#/channel/1")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the bridge, clears history, detaches the view from its parent and only then
        // destroys it, so a destroyed WebView is never left in the hierarchy.
        if (web_firtFrg != null) {
            web_firtFrg.removeJavascriptInterface("bridge")
            web_firtFrg.clearHistory()
            if (web_firtFrg.parent != null) {
                (web_firtFrg.parent as ViewGroup).removeView(web_firtFrg)
            }
            web_firtFrg.destroy()
        }

    }

    /**
     * Lets bridge calls through only when the last started page has the same scheme and host as
     * PORTAL_URL; the path and the #/channel/1 fragment are not compared.
     */
    private fun isPortalPage(): Boolean {
        // No page has started yet, so every bridge call is ignored.
        val current = pageUrl ?: return false
        val page = Uri.parse(current)
        val portal = Uri.parse(PORTAL_URL)
        return page.scheme == portal.scheme && page.host == portal.host
    }

    private fun initWebSetting() {
        web_firtFrg.settings.setJavaScriptEnabled(true)
        val ua = web_firtFrg.settings
                .userAgentString
        // Adds an app marker to the default user agent so pages served here can tell they run
        // inside the app.
        web_firtFrg.settings.setUserAgentString(ua + "; HFWSH /AndroidApp");
        web_firtFrg.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        web_firtFrg.settings.setJavaScriptEnabled(true)
        web_firtFrg.settings.setDomStorageEnabled(true)
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB app cache kept under the activity cache
        // directory set just below.
        web_firtFrg.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        web_firtFrg.settings.setAllowFileAccess(true)
        web_firtFrg.settings.setAppCacheEnabled(true)
        val appCachePath = activity!!.cacheDir.absolutePath
        web_firtFrg.settings.setAppCachePath(appCachePath)
        web_firtFrg.settings.setDatabaseEnabled(true)
        web_firtFrg.settings.supportMultipleWindows()
        web_firtFrg.settings.setAllowContentAccess(true) //是否可访问Content Provider的资源，默认值 true
        web_firtFrg.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)

        web_firtFrg.settings.setUseWideViewPort(true)//支持viewport宽度
        web_firtFrg.settings.setLoadWithOverviewMode(true)//为按比例显示能力

        // Exposes this fragment to page scripts as window.bridge; only the methods marked
        // @JavascriptInterface can be called.
        web_firtFrg.addJavascriptInterface(this, "bridge")

        web_firtFrg.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Records the URL that isPortalPage checks, and hides the error panel because a
                // new load has begun.
                pageUrl = url
                psBar_firtFrg.visibility = View.VISIBLE
                ll_error_firtFrg.visibility = View.GONE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                psBar_firtFrg.visibility = View.GONE
            }

            // Only logs the URL and stores it in subUrl; super's answer decides whether the
            // WebView loads it.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i("Recommand", "Recommand-----------------------" + url)
                subUrl = url
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Uses the older error callback with an error code, which shows the error panel with a
            // fixed system-error text.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                ll_error_firtFrg.visibility = View.VISIBLE
                tv_error_state.text = "系统错误"
            }
        }

        web_firtFrg.webChromeClient = object : WebChromeClient() {
            // Progress runs from 0 to 100 and feeds the bar that onPageStarted shows and
            // onPageFinished hides.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                psBar_firtFrg.progress = newProgress
            }

            // These overloads share one path: store the single-URI callback and open an openable
            // image picker under FILECHOOSER_RESULTCODE.
            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE)
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                mUploadMessage = uploadMsg
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE)


            }

            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
            }

            // Any callback still waiting is answered with null first, so the earlier request is
            // resolved before the new one takes its place.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(mWebView: WebView, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams): Boolean {
                // Double check that we don't have any existing callbacks
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                // The intent is built from the page's file input options, such as accept types and
                // multiple selection.
                val intent = fileChooserParams.createIntent()
                try {
                    // Started through the activity and not the fragment, with REQUEST_SELECT_FILE
                    // as the request code.
                    activity!!.startActivityForResult(intent, REQUEST_SELECT_FILE)
                } catch (ex: ActivityNotFoundException) {
                    // With no picker app, the callback is dropped and false is returned, telling
                    // the WebView that no chooser is open and the callback will not be called.
                    uploadMessage = null
                    Toast.makeText(activity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                    return false
                }

                return true
            }
        }
    }

    /**
     * Parses the JSON message into a LatBean and opens MapActivity with it under "INNER", flagged
     * with isInner = true.
     */
    @JavascriptInterface
    fun internalNavigation(msg: String) {
        if (!isPortalPage()) return
        val intent = Intent(activity, MapActivity::class.java)
        val bean = gson.fromJson(msg, LatBean::class.java)
        bean.lng = bean.lng
        bean.lat = bean.lat
        intent.putExtra("INNER", bean)
        intent.putExtra("isInner", true)
        startActivity(intent)
    }

    /**
     * Same as internalNavigation but uses a new local Gson and flags the map screen with IS_OUT =
     * true.
     */
    @JavascriptInterface
    fun checkMap(msg: String) {
        if (!isPortalPage()) return
        val intent = Intent(activity, MapActivity::class.java)
        val gson = Gson()
        val bean = gson.fromJson(msg, LatBean::class.java)
        bean.lng = bean.lng
        bean.lat = bean.lat
        intent.putExtra("INNER", bean)
        intent.putExtra("IS_OUT", true)
        startActivity(intent)
    }

    /**
     * An empty message clears the stored user id, push tag and alias; otherwise they are filled
     * from the JSON UserBean.
     */
    @JavascriptInterface
    fun login(msg: String) {
        if (!isPortalPage()) return
        if (!msg.isEmpty()) {
            val bean = gson.fromJson(msg, UserBean::class.java)
            setUserId(bean.id.toString())
            val the = HashSet<String>()
            the.add(bean.jiguangTag)
            // Sends the bean's single tag to JPush with sequence 1, then stores the tag and alias
            // through the app helpers.
            JPushInterface.setTags(activity, 1, the)
            setPushTag(bean.jiguangTag)
            setPushAlias(bean.jiguangAlias)
        } else {
            setUserId("")
            setPushTag("")
            setPushAlias("")
        }
        Log.i("Recommand", "Recommand-----------------执行了吗")
        // WebView history must be changed on the UI thread; the page goes back two entries after a
        // login or logout.
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                web_firtFrg.goBack()
                web_firtFrg.goBack()
            }
        })

    }

    /**
     * Posts BarStatusBean(2) for EventBus subscribers; hideDetail posts 1 the same way.
     */
    @JavascriptInterface
    fun showDetail() {
        if (!isPortalPage()) return
        EventBus.getDefault().post(BarStatusBean(2))
    }

    @JavascriptInterface
    fun hideDetail() {
        if (!isPortalPage()) return
        EventBus.getDefault().post(BarStatusBean(1))
    }

    /**
     * Opens the page-supplied URL in ExtralWebActivity through its goWeb helper.
     */
    @JavascriptInterface
    fun bookEvent(url: String) {
        if (!isPortalPage()) return
        ExtralWebActivity.goWeb(url, activity)
    }


    /*******************************************************************************分享***************************************************************************************/

    fun showShareDialog(url: String, imgUrl: String) {
        // Builds a bottom sheet from share_platform_layout with a 0.5 dim; each icon calls
        // showShare with its platform name and the same url and imgUrl, and cancel dismisses the
        // sheet.
        NiceDialog.init()
                .setLayoutId(R.layout.share_platform_layout)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(viewHolder: ViewHolder, baseNiceDialog: BaseNiceDialog) {
                        val ivWechat = viewHolder.getConvertView().find<ImageView>(R.id.iv_wechat)
                        val ivWechatMoment = viewHolder.getConvertView().find<ImageView>(R.id.iv_wechat_momonent)
                        val ivQQ = viewHolder.getConvertView().find<ImageView>(R.id.iv_qq)
                        val ivqqZone = viewHolder.getConvertView().find<ImageView>(R.id.iv_qqzone)
                        val ivSina = viewHolder.getConvertView().find<ImageView>(R.id.iv_sina)
                        val btnCancel = viewHolder.getConvertView().find<Button>(R.id.btn_cancel_share)
                        ivWechat.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showShare(url, Wechat.NAME, imgUrl)
                            }

                        })
                        ivWechatMoment.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showShare(url, WechatMoments.NAME, imgUrl)
                            }

                        })
                        ivQQ.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showShare(url, QQ.NAME, imgUrl)
                            }

                        })
                        ivqqZone.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showShare(url, QZone.NAME, imgUrl)
                            }

                        })
                        ivSina.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showShare(url, SinaWeibo.NAME, imgUrl)
                            }

                        })
                        btnCancel.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                baseNiceDialog.dismiss()
                            }

                        })
                    }
                })
                .setShowBottom(true)
                .setAnimStyle(R.style.NiceDialog)
                .setDimAmount(0.5f)
                .show(childFragmentManager)
    }

    @JavascriptInterface
    fun sharePlatform(msg: String) {
        if (!isPortalPage()) return
        Log.i("sharePlatform", "sharePlatform----------------" + msg)
        val regex = ",".toRegex()
        // msg is split on commas, e.g. "a,b" gives ["a", "b"]. dropLastWhile removes trailing
        // empty fields, so "a," or "a" leaves one element and imgUrl is then empty.
        val infos = msg.split(regex).dropLastWhile { it.isEmpty() }.toTypedArray()
        val url = infos[0]
        val imgUrl = infos.getOrElse(1) { "" }
        // The dialog goes through childFragmentManager, so it is posted to the UI thread, unlike
        // the bridge thread this method runs on.
        activity!!.runOnUiThread(Runnable {
            showShareDialog(url, imgUrl)
        })

    }

    /**
     * Configures one OnekeyShare call: a fixed platform when one is given, the app name as title,
     * the current page title as text, and the link and image passed in.
     */
    fun showShare(url: String, platform: String?, imgUrl: String) {
        val oks = OnekeyShare()
        if (platform != null) {
            // Only the two chat platforms get setUrl and only QZone gets site fields, so the other
            // platforms share without them.
            oks.setPlatform(platform);
        }
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(getString(R.string.app_name));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(web_firtFrg.title);
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl(imgUrl);
        // url仅在微信（包括好友和朋友圈）中使用，否则可以不提供
        if (Wechat.NAME.equals(platform) || WechatMoments.NAME.equals(platform)) {
            oks.setUrl(url);
        }
        // site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
        if (QZone.NAME.equals(platform)) {
            oks.setSite(getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
            oks.setImageUrl(imgUrl);
            oks.setSiteUrl(url);
        }
        // 启动分享GUI
        oks.show(activity!!)
    }

    /*************************************************************************返回**************************************************************************************/
    override fun onBackPressed(): Boolean {
        // Returns true when the back press was used for WebView history; otherwise BaseFragment
        // decides.
        return if (web_firtFrg.canGoBack()) {
            web_firtFrg.goBack()
            true
        } else {
            super.onBackPressed()
        }
    }

    /*************************************************************************文件**************************************************************************************/
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // On Lollipop and later any request code answers uploadMessage when it is set, with
        // parseResult turning the result code and intent into a URI array; the request code is not
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // for 5.0+
            if (uploadMessage == null)
                return
            uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
            uploadMessage = null
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            // Before Lollipop a single URI is returned only for RESULT_OK with an intent;
            // otherwise null is sent so the page's file input is answered either way.
            if (mUploadMessage != null) {
                var result: Uri? = null
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.data
                }
                mUploadMessage!!.onReceiveValue(result)
                mUploadMessage = null

            }
        } else {
            // Reached only before Lollipop for a request code other than FILECHOOSER_RESULTCODE.
            Toast.makeText(activity, "Failed to Upload Image", Toast.LENGTH_LONG).show()
        }


    }

}
