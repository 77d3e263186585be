package com.jalbenia.yixian.wisdomtravel.bean.im;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

/**
 * Answer of the app login; only the envelope is read.
 */
public class LoginBean extends ApiResponse {
}
