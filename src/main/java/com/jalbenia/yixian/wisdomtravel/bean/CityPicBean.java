package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.io.Serializable;
import java.util.List;

/**
 * City pictures; Serializable, as the list travels to ImageViewActivity as an extra.
 * resourceCode is the picture's file id.
 */
public class CityPicBean extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String resourceCode;

        public String getResourceCode() {
            return resourceCode;
        }
    }
}
