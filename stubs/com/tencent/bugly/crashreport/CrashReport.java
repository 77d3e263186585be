package com.tencent.bugly.crashreport;

import android.content.Context;

/** Stand-in for the Tencent Bugly crash report: holds the UserStrategy that Bugly.init takes. */
public class CrashReport {

    /** Keeps whether this process uploads crash reports. */
    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }
}
