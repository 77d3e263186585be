/*
 * Runs on the IntentService worker thread. onHandleIntent reads the "URL" extra, download streams
 * the HTTP body into the fixed apkFile path, and install hands that file to the package installer.
 * install runs only after download returns normally; an IOException deletes the file and the
 * intent ends without opening anything.
 */
package com.jalbenia.yixian.wisdomtravel.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK from the "URL" extra and opens the installer with it.
 */
public class DownLoadService extends IntentService {
    private static final String TAG = "DownLoadService";
    private static final int TIMEOUT = 10000;

    public DownLoadService() {
        super("DownLoadService");
    }

    /** Where the update APK is kept (shared through FileProvider). */
    public static File apkFile() {
        // AppUtil.removeOldApk reads this same path, and FileOutputStream overwrites any earlier
        // file there on each download.
        return new File(Environment.getExternalStorageDirectory(), "download/WisdomTravel.apk");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("URL");
        if (url == null) {
            return;
        }
        File apk = apkFile();
        try {
            download(url, apk);
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            // Removes whatever sits at the path, either a partly written copy or an earlier APK,
            // so no broken file is left for a later install.
            apk.delete();
            return;
        }
        install(apk);
    }

    private void download(String url, File target) throws IOException {
        // mkdirs creates the folder on first use. Its result is not checked, so a folder that
        // cannot be made shows up as an IOException when FileOutputStream opens the target.
        target.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 throws before the target is opened, so nothing new is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the installer is started from a Service, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
