package com.jalbenia.yixian.wisdomtravel.bean.im;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

/**
 * Answer of the user list; only the envelope is read.
 */
public class FriendBean extends ApiResponse {
}
