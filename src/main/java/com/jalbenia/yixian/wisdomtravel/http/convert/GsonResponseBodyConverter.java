/*
 * Turns a Retrofit response body into the requested type with Gson after checking the common
 * envelope: the text is parsed as ApiResponse first, and when that reports failure an ApiException
 * with its code and message, or a fixed message when none is given, is thrown instead.
 */
package com.jalbenia.yixian.wisdomtravel.http.convert;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // A response body can be read only once, so the text is kept here and parsed twice.
        String response = value.string();
        ApiResponse res = gson.fromJson(response, ApiResponse.class);
        String errMsgStr = "";
        if (res.getErrMsg() == null){
            errMsgStr = "";
        }else {
            errMsgStr = res.getErrMsg().toString();
        }

        try {
            if (!res.isSuccess()) {
                if (res.getErrMsg() == null) {
                    throw new ApiException(res.getCode(), "未知错误");
                }
                throw new ApiException(res.getCode(), res.getErrMsg().toString());
            }
            return gson.fromJson(response, type);
        } finally {
            // Closed on both the success path and the exception path.
            value.close();
        }
    }
}
