package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.io.Serializable;

/**
 * The newest app version; Serializable, as it travels to UpdateActivity as an extra. path is the
 * APK's file path on the server, createDate in milliseconds.
 */
public class VersionBean extends ApiResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String versionName;
        private String content;
        private String path;
        private long createDate;

        public String getVersionName() {
            return versionName;
        }

        public String getContent() {
            return content;
        }

        public String getPath() {
            return path;
        }

        public long getCreateDate() {
            return createDate;
        }
    }
}
