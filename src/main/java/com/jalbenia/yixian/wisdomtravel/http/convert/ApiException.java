package com.jalbenia.yixian.wisdomtravel.http.convert;

/**
 * A failed answer or request. The message is "code#msg", which HttpSubscriber splits back.
 */
public class ApiException extends RuntimeException {
    public static final String SOCKET_TIMEOUT_EXCEPTION = "网络连接超时，请检查您的网络状态后重试";
    public static final String CONNECT_EXCEPTION = "网络连接异常，请检查您的网络状态";
    public static final String MALFORMED_JSON_EXCEPTION = "数据解析错误";
    public static final int code_MalformedJson = 1020;
    public static final int code_Default = 1003;

    public ApiException(int code, String msg) {
        super(code + "#" + msg);
    }
}
