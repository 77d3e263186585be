/*
 * Holds volunteer activity rows parsed by Gson. The row fields are read-only and use primitive
 * types, so missing keys fall back to zero values instead of null.
 */
package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.util.List;

/**
 * Volunteer activities. state is the activity's stage (0..3), sign whether the user signed up;
 * image is a file id, activityStartTime in milliseconds.
 */
public class VolunteerBean extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String address;
        private String image;
        /**
         * Because this is a primitive long, a missing key gives 0, the epoch start, rather than
         * null.
         */
        private long activityStartTime;
        private int serviceHour;
        /**
         * A missing state also reads as 0, which is the same value as the first stage, so the two
         * cases look alike.
         */
        private int state;
        /**
         * sign is an int flag, so a missing key reads as 0.
         */
        private int sign;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getImage() {
            return image;
        }

        public long getActivityStartTime() {
            return activityStartTime;
        }

        public int getServiceHour() {
            return serviceHour;
        }

        public int getState() {
            return state;
        }

        public int getSign() {
            return sign;
        }
    }
}
