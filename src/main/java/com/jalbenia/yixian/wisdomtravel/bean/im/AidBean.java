package com.jalbenia.yixian.wisdomtravel.bean.im;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

/**
 * Answer of the one-key alarm.
 */
public class AidBean extends ApiResponse {
}
