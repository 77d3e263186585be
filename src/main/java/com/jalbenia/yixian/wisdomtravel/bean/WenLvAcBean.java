/*
 * Holds cultural activity rows parsed by Gson. Price, status and both times are primitives, so
 * keys missing from the answer read as 0 instead of null.
 */
package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.util.List;

/**
 * Cultural activities. activityPrice 0 is free; activityStatus 2 is open for sign-up, 3 full;
 * times are in milliseconds.
 */
public class WenLvAcBean extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String image;
        private String activityName;
        /**
         * A missing price reads as 0, and by the rule above that shows the activity as free.
         */
        private int activityPrice;
        /**
         * A missing status reads as 0, which is neither the open value 2 nor the full value 3.
         */
        private int activityStatus;
        /**
         * Both times are milliseconds, so an end minus start of 7200000 is a two-hour activity.
         */
        private long activityStartTime;
        private long activityEndTime;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getActivityName() {
            return activityName;
        }

        public int getActivityPrice() {
            return activityPrice;
        }

        public int getActivityStatus() {
            return activityStatus;
        }

        public long getActivityStartTime() {
            return activityStartTime;
        }

        public long getActivityEndTime() {
            return activityEndTime;
        }
    }
}
