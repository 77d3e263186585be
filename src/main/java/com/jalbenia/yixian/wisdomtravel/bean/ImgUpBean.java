package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

/**
 * Answer of an image upload: data is the stored file's id.
 */
public class ImgUpBean extends ApiResponse {
    private String data;

    public String getData() {
        return data;
    }
}
