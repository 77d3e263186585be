package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.util.List;

/**
 * Home banners: picture is a file id, href the page it opens.
 */
public class BannerBean extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String picture;
        private String href;

        public String getPicture() {
            return picture;
        }

        public String getHref() {
            return href;
        }
    }
}
