/*
 * Holds the route list from an API answer as read-only rows that Gson fills by field name.
 */
package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.util.List;

/**
 * Made-up routes; contentImage holds comma-separated file ids.
 */
public class RouteMakeBean extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String theme;
        /**
         * contentImage stays one string here; splitting it into ids is left to the caller, so
         * "a,b" yields two ids.
         */
        private String contentImage;

        public String getId() {
            return id;
        }

        public String getTheme() {
            return theme;
        }

        public String getContentImage() {
            return contentImage;
        }
    }
}
