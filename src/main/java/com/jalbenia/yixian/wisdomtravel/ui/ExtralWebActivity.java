/*
 * Shows a web page whose address arrives in the "url" extra, with a progress bar tracking each
 * load and a back arrow that steps through page history before closing. The static goWeb entry
 * checks connectivity first and starts either this screen or an error screen with type "0". While
 * open, the activity listens on the default EventBus, and a TypeBean of type 1 reloads the saved
 * url, which retries a load skipped for lack of network. Registration in onCreate is paired with
 * unregistration in onDestroy, where the WebView is also detached and destroyed.
 */
package com.jalbenia.yixian.wisdomtravel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.bean.TypeBean;
import com.jalbenia.yixian.wisdomtravel.utils.ColorUtils;
import com.jalbenia.yixian.wisdomtravel.utils.NetUtil;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtralWebActivity extends AppCompatActivity {
    WebView webCommon;

    ProgressBar psBar;
    private ImageView imgBack;

    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_web_layout);
        ColorUtils.setMIUIStatusBarDarkIcon(this, true);
        // initWebSetting must run first because it assigns webCommon, psBar and imgBack, which
        // every later line here uses.
        initWebSetting();
        url = getIntent().getStringExtra("url");
        // Registered before the connectivity check, so a TypeBean posted after a skipped load can
        // still reach tryAgain.
        EventBus.getDefault().register(this);
        // With no connection nothing is loaded, and the page stays blank until tryAgain receives
        // type 1.
        if (NetUtil.isConnected(this)) {
            webCommon.loadUrl(url);
        }
        // The bar is shown on each page start and hidden on finish, while onProgressChanged below
        // feeds it progress values in between.
        webCommon.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                psBar.setVisibility(View.VISIBLE);


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                psBar.setVisibility(View.GONE);

            }
        });
        webCommon.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                psBar.setProgress(newProgress);


            }
        });

        // Mirrors onKeyDown: each tap pops one history entry, and the activity closes only when
        // none remain.
        imgBack.setOnClickListener((v) -> {
            if (webCommon.canGoBack()) {
                webCommon.goBack();
            } else {
                finish();
            }
        });

    }

    private void initWebSetting() {
        webCommon = (WebView) findViewById(R.id.web_external);
        psBar = (ProgressBar) findViewById(R.id.psBar_webExternal);
        imgBack = (ImageView) findViewById(R.id.img_back);
        // 0 is a fully transparent colour int, so the layout behind the WebView shows through.
        webCommon.setBackgroundColor(0); // 设置背景色
        WebSettings settings = webCommon.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        webCommon.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap on the app cache stored under the cache
        // directory set below.
        webCommon.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webCommon.getSettings().setAllowFileAccess(false);
        webCommon.getSettings().setAllowFileAccessFromFileURLs(false);
        webCommon.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webCommon.getSettings().setAppCacheEnabled(true);
        String appCachePath = getApplication().getCacheDir().getAbsolutePath();
        webCommon.getSettings().setAppCachePath(appCachePath);
        webCommon.getSettings().setDatabaseEnabled(true);
        settings.supportMultipleWindows();
        settings.setAllowContentAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);


    }

    public static void goWeb(String url, Context context) {

        // The parameter is still held strongly for the whole call, so get() returns the same
        // context in both branches.
        WeakReference<Context> weakReference = new WeakReference<Context>(context);

        if (NetUtil.isConnected(context)) {
            Intent intent = new Intent(context, ExtralWebActivity.class);
            intent.putExtra("url", url);
            // Starting an activity from a non-Activity context, such as a service or the
            // application, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            weakReference.get().startActivity(intent);
        } else {
            // NEW_TASK and CLEAR_TOP are set here whatever kind of context was passed.
            Intent intent = new Intent(context, ShowErrorActivity.class);
            intent.putExtra("type", "0");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            weakReference.get().startActivity(intent);

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tryAgain(TypeBean typeBean) {
        if (typeBean.getType() == 1) {
            webCommon.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history to pop; otherwise default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webCommon.canGoBack()) {
            webCommon.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        webCommon.clearHistory();
        // Detaching first means no view group still holds the WebView once destroy() releases it.
        if (webCommon.getParent() != null) {
            ((ViewGroup) webCommon.getParent()).removeView(webCommon);
        }
        webCommon.destroy();
    }
}
