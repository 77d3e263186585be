/*
 * Hosts one H5 page in a WebView, whose address arrives as the "url" intent extra, and lets that
 * page call native code through a JavaScript object named "bridge". onCreate reads the extra and
 * initWebSetting sets up the view and its two clients. The page then loads only if NetUtil reports
 * a connection; otherwise an EventBus TypeBean of type 1 can trigger the load later through
 * tryAgain. File-upload requests from the page wait in one of two callback fields until
 * onActivityResult delivers the picked content. Bridge methods store login state in AppConfigKt,
 * open MapActivity with parsed coordinates, or show a bottom share dialog, and onDestroy
 * unregisters and tears the view down.
 */
package com.jalbenia.yixian.wisdomtravel.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.bean.LatBean;
import com.jalbenia.yixian.wisdomtravel.bean.TypeBean;
import com.jalbenia.yixian.wisdomtravel.bean.UserBean;
import com.jalbenia.yixian.wisdomtravel.utils.ColorUtils;
import com.jalbenia.yixian.wisdomtravel.utils.NetUtil;
import com.google.gson.Gson;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通过WebView显示H5网页
 */

public class WebActivity extends AppCompatActivity {
    /**
     * Upload/Media/Other/Document Handler For Android 5+ Devices.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Upload Request Code For Android 5+ Devices.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Single-Uri callback used by the pre-5.0 openFileChooser paths; onActivityResult hands it the
     * chosen Uri or null and then clears it, so at most one legacy request is pending.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Parser used by login; the map bridge methods create their own Gson instead.
     */
    private Gson gson;
    /**
     * Request code for the legacy chooser, matched only on the below-5.0 branch of
     * onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;
    ProgressBar psBar;
    private WebSettings settings;
    WebView webCommon;
    /**
     * Address taken from the "url" extra; initWebSetting checks it for HandDraw, and tryAgain
     * reloads it.
     */
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_common_layout);
        ColorUtils.setMIUIStatusBarDarkIcon(this, true);
        ColorUtils.setMeizuStatusBarDarkIcon(this, true);

        gson = new Gson();
        // Registering here lets tryAgain receive TypeBean events while the activity lives;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        url = getIntent().getStringExtra("url");
        // initWebSetting calls contains on the url field, so the extra has to be read before this
        // call and is expected to be present.
        initWebSetting();
        Log.i("Wev", "wev---------------------" + url);
        // Without a connection nothing is loaded, and the view stays empty until tryAgain receives
        // a type 1 event.
        if (NetUtil.isConnected(this)) {
            webCommon.loadUrl(url);
        }
    }

    /**
     * Must run after setContentView because it looks up the WebView and progress bar; it enables
     * JavaScript, storage, databases, app cache and geolocation before installing the bridge and
     * the clients.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebSetting() {
        webCommon = (WebView) findViewById(R.id.web_common);
        psBar = (ProgressBar) findViewById(R.id.psBar);
        //背景色透明
        webCommon.setBackgroundColor(Color.TRANSPARENT);

        settings = webCommon.getSettings();

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setJavaScriptEnabled(true);

        webCommon.getSettings().setDomStorageEnabled(true);
        //设置WebView缓存大小
        webCommon.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webCommon.getSettings().setAllowFileAccess(true);
        webCommon.getSettings().setAppCacheEnabled(true);

        //地理位置支持
        settings.setGeolocationEnabled(true);

        settings.setDomStorageEnabled(true);
        //启用数据库
        webCommon.getSettings().setDatabaseEnabled(true);
        //设置地理位置数据库路径
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // Geolocation data is kept in the app-private directory named database, which getDir
        // creates when it is absent.
        settings.setGeolocationDatabasePath(dir);

        settings.supportMultipleWindows();
        settings.setAllowContentAccess(true);
        //适应屏幕,内容将自动缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With wide viewport and overview mode off, the page is laid out at device width rather
        // than shown zoomed out.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        //手绘地图页面支持缩放
        if (url.contains("HandDraw")) {
            // Only addresses containing HandDraw get pinch and on-screen zoom controls and start
            // at 50 percent scale; other pages skip these four calls.
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(true);
            webCommon.setInitialScale(50);

        }
        // A fixed suffix is appended to the existing user-agent string so that the page can tell
        // it runs inside the app.
        String ua = webCommon.getSettings().getUserAgentString();
        webCommon.getSettings().setUserAgentString(ua + "; HFWSH /AndroidBack");

        // Page scripts reach this activity as window.bridge; on API 17 and above, only the methods
        // annotated @JavascriptInterface below can be called.
        webCommon.addJavascriptInterface(this, "bridge");
        //设置此WebView表示接管跳转链接
        webCommon.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at the start of each page load and hidden when the load finishes;
                // onProgressChanged fills the bar in between.
                psBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //隐藏进度条
                psBar.setVisibility(View.GONE);
            }

            /*设相应链接的点击事件*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme other than http or https, such as tel: or a custom app link, goes out
                // through an ACTION_VIEW intent. A URL without a scheme goes out the same way,
                // since both equalsIgnoreCase checks are false for null. Returning true in the
                // catch keeps the WebView from trying to load a link no installed app can open.
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP,
                    // 会导致crash)
                    return true;// 没有安装该app时返回true，表示拦截自定义链接
                }
                /*此方法使当前网页内跳转*/
                view.loadUrl(url);
                // Loading web links manually and returning true keeps every navigation inside this
                // view instead of an external browser.
                return true;

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webCommon.setWebChromeClient(new WebChromeClient() {
            /**更新加载进度*/
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, which matches the ProgressBar's default maximum.
                psBar.setProgress(newProgress);
            }


            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false); //注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            //The undocumented magic method override

            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                // These openFileChooser overloads carry no @Override; older WebView versions look
                // them up by name, each with a different argument list. Each one stores the
                // callback and opens an image-only picker under FILECHOOSER_RESULTCODE.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Same flow for the three-argument form; acceptType and capture are not used.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebActivity.this.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Same flow for the one-argument form.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), WebActivity.FILECHOOSER_RESULTCODE);

            }

            //For Android 5.0+
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A request still pending is answered with null first, so the page's earlier file
                // input is released before the new callback replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    WebActivity.this.startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // When no picker app exists, the field is cleared and false is returned,
                    // telling the WebView that this callback will not be invoked.
                    uploadMessage = null;
                    Toast.makeText(WebActivity.this.getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }


        });
    }

    /**
     * 传入activity跳转
     */
    public static void goWeb(String url, Context context) {
        // Static entry point. With a connection it opens WebActivity with the address; without one
        // it opens ShowErrorActivity with type "0". NEW_TASK is added when the context is not an
        // Activity, as Android requires for starts from a plain context, and the error path always
        // sets NEW_TASK with CLEAR_TOP.
        WeakReference<Context> weakReference = new WeakReference<>(context);

        if (NetUtil.isConnected(context)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            weakReference.get().startActivity(intent);
        } else {
            Intent intent = new Intent(context, ShowErrorActivity.class);
            intent.putExtra("type", "0");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            weakReference.get().startActivity(intent);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tryAgain(TypeBean loaction) {
        // Only type 1 reloads the stored address; this page ignores every other type value.
        if (loaction.getType() == 1) {
            webCommon.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through WebView history first, and only with no history left does default
            // handling close the activity.
            if (webCommon.canGoBack()) {
                webCommon.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bridge is removed and the view detached from its parent before destroy is called.
        // Unregistering keeps tryAgain from running against a destroyed view.
        webCommon.clearHistory();
        webCommon.removeJavascriptInterface("bridge");

        EventBus.getDefault().unregister(this);
        webCommon.removeJavascriptInterface("bridge");

        webCommon.clearHistory();
        if (webCommon.getParent() != null) {
            ((ViewGroup) webCommon.getParent()).removeView(webCommon);
        }
        webCommon.destroy();

    }

    /*js接口*/
    @JavascriptInterface
    public void toback() {

        // Only finishes, returning to whichever screen started this one.
        finish();
    }

    /*传递用户登录成功信息(JSON)，空字符串表示退出登录*/
    @JavascriptInterface
    public void login(String userInfo) {
        // A non-empty string is parsed as a UserBean, and its id, phone, push tag and alias are
        // stored. An empty string blanks those values and the volunteer id as well. Either branch
        // then closes the activity.
        if (!userInfo.isEmpty()) {
            UserBean userBean = gson.fromJson(userInfo, UserBean.class);

            // The id goes through String.valueOf, so a numeric 42 is stored as "42".
            AppConfigKt.setUserId(String.valueOf(userBean.getId()));

            AppConfigKt.setUserPhone(userBean.getUserMobile());

            Set<String> tag = new HashSet<>();
            // The set holds only this user's tag, and setTags with sequence number 1 makes it the
            // device's tag set for push targeting.
            tag.add(userBean.getJiguangTag());
            JPushInterface.setTags(this, 1, tag);
            AppConfigKt.setPushTag(userBean.getJiguangTag());
            AppConfigKt.setPushAlias(userBean.getJiguangAlias());

        } else {
            AppConfigKt.setUserId("");

            AppConfigKt.setUserPhone("");
            AppConfigKt.setVolunteerid("");
            AppConfigKt.setPushTag("");
            AppConfigKt.setPushAlias("");
        }
        finish();
    }


    /*跳转至首页*/
    @JavascriptInterface
    public void jumpIndex() {

        finish();
    }

    //The onActivityResult Override for Android 5 and below
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On 5.0 and above any result, whatever its request code, goes to the pending Uri[]
        // callback, and parseResult gives null when the pick was cancelled. Below 5.0 only
        // FILECHOOSER_RESULTCODE is handled, and any other code shows the failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadMessage == null)
                return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;

        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                // 从文件中选择 直到选择了文件才会拿到数据
                Uri result = null;
                // A cancelled pick or a missing intent still calls back with null, so the page's
                // file input is released and can be used again.
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                Toast.makeText(WebActivity.this.getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 内部定位导航
     *
     * @param result
     */
    @JavascriptInterface
    public void internalNavigation(String result) {
        // The JSON is parsed into a LatBean and sent as INNER with isInner true; nearbyNavigation
        // and checkMap send IS_OUT instead, so this flag is the only difference in what
        // MapActivity receives.
        Log.i("internalNavigation", "nearbyNavigation----------------" + result);
        Intent intent = new Intent(WebActivity.this, MapActivity.class);
        Gson gson = new Gson();
        // putExtra takes the bean object directly, so LatBean has to be Serializable or Parcelable
        // for this call to compile.
        LatBean inner = gson.fromJson(result, LatBean.class);
        intent.putExtra("INNER", inner);
        intent.putExtra("isInner", true);
        startActivity(intent);
    }

    /**
     * 导航入口
     */
    @JavascriptInterface
    public void nearbyNavigation(String result) {
        // Sends exactly the same extras as checkMap: the parsed LatBean as INNER with IS_OUT true.
        Log.i("nearbyNavigation", "nearbyNavigation----------------------" + result);
        Intent intent = new Intent(WebActivity.this, MapActivity.class);
        Gson gson = new Gson();
        LatBean inner = gson.fromJson(result, LatBean.class);
        intent.putExtra("INNER", inner);
        intent.putExtra("IS_OUT", true);
        startActivity(intent);

    }

    /**
     * 看地图
     */
    @JavascriptInterface
    public void checkMap(String result) {
        // Logs under the nearbyNavigation tag and builds the same intent as that method, so the
        // two calls look identical to MapActivity.
        Log.i("nearbyNavigation", "nearbyNavigation----------------------" + result);
        Intent intent = new Intent(WebActivity.this, MapActivity.class);
        Gson gson = new Gson();
        LatBean inner = gson.fromJson(result, LatBean.class);
        intent.putExtra("INNER", inner);
        intent.putExtra("IS_OUT", true);
        startActivity(intent);

    }

    /**
     * 附近地点
     */
    @JavascriptInterface
    public void nearby(String result) {
        Log.i("nearby", "nearby-------------------------" + result);
        // Unlike the navigation methods, the raw string is passed unparsed as address, with
        // isNearby true.
        Intent intent = new Intent(WebActivity.this, MapActivity.class);
        intent.putExtra("address", result);
        intent.putExtra("isNearby", true);
        startActivity(intent);

    }

    /*分享至平台*/
    @JavascriptInterface
    public void sharePlatform(String result) {
        Log.i("sharePlatform", "sharePlatform----------------" + result);
        // Expects "link,image": for "p,i,x", url is p and imgUrl is i, and anything after the
        // second comma is dropped. A comma inside the link itself would therefore split it early.
        String[] infos = result.split(",");
        String url = infos[0];
        String imgUrl = infos[1];

        showShareDialog(url, imgUrl);

    }

    /*弹窗分享*/
    public void showShareDialog(final String url, final String imgUrl) {

        // Builds a bottom dialog from share_platform_layout over a half-dimmed background. Each of
        // the five icons calls showShare with the same link and image but a different platform
        // name. Tapping an icon leaves the dialog open; only the cancel button dismisses it.
        NiceDialog.init().setLayoutId(R.layout.share_platform_layout).setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {

                ImageView iv_weChat = (ImageView) holder.getConvertView().findViewById(R.id.iv_wechat);

                ImageView iv_weChatMoment = (ImageView) holder.getConvertView().findViewById(R.id.iv_wechat_momonent);

                ImageView iv_qQ = (ImageView) holder.getConvertView().findViewById(R.id.iv_qq);

                ImageView iv_qqZone = (ImageView) holder.getConvertView().findViewById(R.id.iv_qqzone);

                ImageView iv_sina = (ImageView) holder.getConvertView().findViewById(R.id.iv_sina);

                final Button btn_Cancel = (Button) holder.getConvertView().findViewById(R.id.btn_cancel_share);
                /*微信好友分享*/
                iv_weChat.setOnClickListener((view) -> {
                    showShare(url, Wechat.NAME, imgUrl);
                });
                /*朋友圈分享*/
                iv_weChatMoment.setOnClickListener((view) -> {
                    showShare(url, WechatMoments.NAME, imgUrl);
                });
                /*qq分享*/
                iv_qQ.setOnClickListener((view) -> {
                    showShare(url, QQ.NAME, imgUrl);
                });
                /*qq空间分享*/
                iv_qqZone.setOnClickListener((view) -> {
                    showShare(url, QZone.NAME, imgUrl);
                });
                /*新浪分享*/
                iv_sina.setOnClickListener((view) -> {
                    showShare(url, SinaWeibo.NAME, imgUrl);
                });

                btn_Cancel.setOnClickListener(v -> dialog.dismiss());
            }
        }).setShowBottom(true)
          .setAnimStyle(R.style.NiceDialog)
          .setDimAmount(0.5f)
          .show(getSupportFragmentManager());
    }

    /*一键分享*/
    private void showShare(String url, String platform, String imgUrl) {
        // A named platform sends the share straight to that target, while a null one leaves the
        // platform list. The title is the app name, and the text is the WebView's current page
        // title at tap time.
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        /*分享的标题*/
        oks.setTitle(getString(R.string.app_name));
        /*分享的链接*/
        oks.setTitleUrl(url);
        /*分享的网页标题*/
        oks.setText(webCommon.getTitle());
        /*分享的图片*/
        oks.setImageUrl(imgUrl);
        /*微信好友分享，微信朋友圈分享需要url属性*/
        if (Wechat.NAME.equals(platform) || WechatMoments.NAME.equals(platform)) {
            // Only the two WeChat variants get the link through setUrl; the other platforms
            // receive it as the title URL.
            oks.setUrl(url);
        }
        /*site是分享此内容的网站名称
        * siteurl是分享此内容的网站地址*/
        if (QZone.NAME.equals(platform)) {
            // QZone also gets a site name and site URL, with the image set again to the same
            // imgUrl.
            oks.setSite(getString(R.string.app_name));
            oks.setImageUrl(imgUrl);
            oks.setSiteUrl(url);
        }
        // 启动分享GUI
        oks.show(this);
    }


}
