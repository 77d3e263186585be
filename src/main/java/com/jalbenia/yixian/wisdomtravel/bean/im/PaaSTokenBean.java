package com.jalbenia.yixian.wisdomtravel.bean.im;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

/**
 * Answer of the IM token request: data is the token.
 */
public class PaaSTokenBean extends ApiResponse {
    private String data;

    public String getData() {
        return data;
    }
}
