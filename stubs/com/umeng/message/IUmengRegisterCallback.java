package com.umeng.message;

/** Stand-in for the Umeng push SDK registration callback: the device token, or an error code and description. */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDescription);
}
