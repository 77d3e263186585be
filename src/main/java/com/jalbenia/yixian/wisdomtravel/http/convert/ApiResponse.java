package com.jalbenia.yixian.wisdomtravel.http.convert;

import java.io.Serializable;

/**
 * The envelope every answer of the app API has; the beans extend it with their data.
 */
public class ApiResponse implements Serializable {
    private boolean success;
    private Object errMsg;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public Object getErrMsg() {
        return errMsg;
    }

    public int getCode() {
        return code;
    }
}
