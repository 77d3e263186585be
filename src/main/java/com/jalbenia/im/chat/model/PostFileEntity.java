package com.jalbenia.im.chat.model;

/**
 * The reply of a whole-file upload: code 200 and the uploaded file's URL in data.
 */
public class PostFileEntity {

    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
