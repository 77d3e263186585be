package com.jalbenia.im.chat.model;

/**
 * The reply of a file download request: code 200 and the file's URL in data.
 */
public class DownLoadFileEntity {

    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
