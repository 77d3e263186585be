package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

/**
 * Answer of the AR feature list; only the envelope is read.
 */
public class ArBean extends ApiResponse {
}
