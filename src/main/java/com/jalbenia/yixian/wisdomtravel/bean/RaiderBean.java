/*
 * Holds the strategy list from an API answer, while ApiResponse supplies the success, errMsg and
 * code envelope. DataBean rows have getters and no setters, so the Gson converter fills them by
 * matching field names to JSON keys.
 */
package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.util.List;

/**
 * Travel strategies; image and userImage are file ids, createDate is in milliseconds.
 */
public class RaiderBean extends ApiResponse {
    /**
     * data stays null when the answer has no data key, so it is not an empty list in that case.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String image;
        private String userImage;
        private String userNickname;
        private String strategyTitle;
        private int commentNum;
        /**
         * isLike and isGood are primitive ints, so a missing key reads as 0.
         */
        private int isLike;
        private int isGood;
        /**
         * createDate is a boxed Long, so a missing key gives null rather than 0, and unboxing that
         * null throws a NullPointerException.
         */
        private Long createDate;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getUserImage() {
            return userImage;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public String getStrategyTitle() {
            return strategyTitle;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public int getIsLike() {
            return isLike;
        }

        public int getIsGood() {
            return isGood;
        }

        public Long getCreateDate() {
            return createDate;
        }
    }
}
