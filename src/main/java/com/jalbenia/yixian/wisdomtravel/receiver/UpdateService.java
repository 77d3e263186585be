/*
 * Background update check that runs on the IntentService worker thread. A caller starts it through
 * the nested Builder, which packs the installed version code and a tip text into the start intent.
 * onHandleIntent stores these in fields, checks for an active network and, if there is one, posts
 * a fixed request to the update endpoint. The JSON reply is compared with the stored version code.
 * When the server version is higher and a download path is present, UpdateActivity is launched
 * with the parsed VersionBean.
 */
package com.jalbenia.yixian.wisdomtravel.receiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.bean.VersionBean;
import com.jalbenia.yixian.wisdomtravel.ui.UpdateActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * 检查版本
 */
public class UpdateService extends IntentService {
    /**
     * Used as both the connect and the read timeout, in milliseconds: up to 5 s to connect plus up
     * to 5 s for each blocking read.
     */
    private static int DEFAULT_TIMEOUT = 5000;
    /**
     * Extra keys shared between Builder.build, which writes them, and onHandleIntent, which reads
     * them.
     */
    private static String VERSION_CODE = "VERSION_CODE";
    private static String TIP_CONTENT = "TIP_CONTENT";
    private String versionCode;
    private String tipContent;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // These fields must be set before checkVersion runs, because postRequset reads versionCode
        // when it decides whether to offer an update.
        versionCode = intent.getStringExtra(VERSION_CODE);
        tipContent = intent.getStringExtra(TIP_CONTENT);
        if (getConnectedType(this) != -1) {
            checkVersion();
        }
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
     * context or no available network; onHandleIntent tests only for -1.
     */
    public int getConnectedType(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    /**
     * post请求
     */
    public String postRequset(final String url, final Map<String, String> map) {
        // The body is gathered here, and a non-200 status or any caught I/O failure leaves it
        // empty, so the callable returns an empty string instead of throwing.
        final StringBuilder sb = new StringBuilder();
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url1 = new URL(url);
                    connection = (HttpURLConnection) url1.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(DEFAULT_TIMEOUT);
                    connection.setReadTimeout(DEFAULT_TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    // The map becomes the JSON request body; from checkVersion that is an object
                    // holding type "0" and appType "1" as strings.
                    JSONObject loginRequest = new JSONObject(map);
                    outputStream.writeBytes(loginRequest.toString());
                    outputStream.flush();
                    outputStream.close();
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }

                }
                return sb.toString().toString();
            }
        });
        // The request runs on its own thread, but task.get blocks the calling worker thread until
        // it finishes, so the reply is handled synchronously.
        new Thread(task).start();
        String str = null;
        try {
            str = task.get();
            final Gson gson = new Gson();
            VersionBean versionBean = gson.fromJson(str, VersionBean.class);
            JSONObject object = new JSONObject(str);
            JSONObject data = object.optJSONObject("data");
            final String version = data.optString("version");
            final String path = data.optString("path");
            // Both versions are compared as integers: with versionCode "12" and a server version
            // "13", 12 < 13 leads to the path check, while "13" against "13" goes to stopSelf. A
            // null or non-numeric value throws NumberFormatException, which the catch below
            // absorbs.
            if ((Integer.parseInt(versionCode) < Integer.parseInt(version))) {
                if (path == null || path.isEmpty()) {
                    Toast.makeText(UpdateService.this, "更新失败，app下载路径为空", Toast.LENGTH_LONG).show();
                } else {
                    // NEW_TASK is required because the activity is started from a service context
                    // rather than from an activity.
                    Intent intent = new Intent(this, UpdateActivity.class);
                    intent.putExtra("versionBean", versionBean);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            // Failures while parsing or comparing are only printed; the raw body, possibly empty,
            // is still returned.
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // Every parameter is sent as a string value inside the JSON body that postRequset builds.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "0");
        paramsMap.put("appType", "1");
        postRequset(AppConfigKt.getAppUpdateUrl(), paramsMap);
    }


    public static class Builder {
        private String versionCode;
        private String tipContent;
        /**
         * Holds the instance most recently made by create; each call to create replaces it.
         */
        private static Builder builder;

        protected Builder(String versionCode, String tipCOntent) {
            this.versionCode = versionCode;
            this.tipContent = tipCOntent;
        }

        public static Builder create(String versionCode, String tipContent) {
            builder = new Builder(versionCode, tipContent);
            return builder;
        }

        /**
         * A null context is rejected before any intent is built; otherwise the service is started
         * with both values as extras and the same builder is returned.
         */
        public Builder build(Context context) {
            if (context == null) {
                throw new RuntimeException("context 不能为空");
            }
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(VERSION_CODE, versionCode);
            intent.putExtra(TIP_CONTENT, tipContent);
            context.startService(intent);
            return this;
        }
    }
}
