package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.util.List;

/**
 * Theme tours and local news. contentImage holds comma-separated file ids, image one file id,
 * dayGame the tour's day count; createDate is in milliseconds.
 */
public class ThemeBean extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String theme;
        private String contentImage;
        private String image;
        private String dayGame;
        private Long createDate;

        public String getId() {
            return id;
        }

        public String getTheme() {
            return theme;
        }

        public String getContentImage() {
            return contentImage;
        }

        public String getImage() {
            return image;
        }

        public String getDayGame() {
            return dayGame;
        }

        public Long getCreateDate() {
            return createDate;
        }
    }
}
