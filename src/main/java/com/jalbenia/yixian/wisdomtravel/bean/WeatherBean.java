/*
 * Holds the county weather answer as a list of rows. Each row keeps the current temperature as
 * text and nests today's condition in TodayTempBean, which Gson reaches through the field's type.
 */
package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

import java.util.List;

/**
 * Weather of the county: the temperature now and today's condition.
 */
public class WeatherBean extends ApiResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String nowTemp;
        /**
         * todayTemp is null when its key is missing, so reading dayCondition needs a null check
         * first.
         */
        private TodayTempBean todayTemp;

        public String getNowTemp() {
            return nowTemp;
        }

        public TodayTempBean getTodayTemp() {
            return todayTemp;
        }
    }

    public static class TodayTempBean {
        private String dayCondition;

        public String getDayCondition() {
            return dayCondition;
        }
    }
}
