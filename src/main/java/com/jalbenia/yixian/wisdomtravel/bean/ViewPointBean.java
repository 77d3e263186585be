/*
 * Holds scenic-spot and hotel rows parsed by Gson. AppConfig's imgUrlOf and isImgNull build image
 * addresses from these rows.
 */
package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.util.List;

/**
 * Scenic spots and hotels (articles). minImage is a file id, categoryId picks the detail page
 * (1 scenic, 2 hotel), score is out of ten.
 */
public class ViewPointBean extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String description;
        /**
         * When minImage is null or empty, imgUrlOf gives ""; otherwise it gives FILE_URL followed
         * by this id.
         */
        private String minImage;
        private String createTime;
        /**
         * categoryId is a String, so picking the detail page compares the text "1" or "2", not
         * numbers.
         */
        private String categoryId;
        /**
         * price is a primitive double that reads 0.0 when missing, while avgPrice is text that
         * reads null when missing.
         */
        private double price;
        private String avgPrice;
        /**
         * A missing score reads as 0.0, which cannot be told apart from a real zero.
         */
        private double score;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getMinImage() {
            return minImage;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public double getPrice() {
            return price;
        }

        public String getAvgPrice() {
            return avgPrice;
        }

        public double getScore() {
            return score;
        }
    }
}
