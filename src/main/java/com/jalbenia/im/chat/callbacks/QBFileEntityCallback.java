/*
 * Receives the outcome of a file upload in three cases (small file, large-file registration,
 * large-file upload), each as success with a T result or failure with QBResponseException, both
 * with a Bundle of parameters, plus upload progress and a general error.
 */
package com.jalbenia.im.chat.callbacks;

import android.os.Bundle;

import internet.exception.QBResponseException;

public interface QBFileEntityCallback<T> {
    public void onSmallFileSuccess(T result, Bundle params);

    public void onSmallFileError(QBResponseException e, Bundle params);

    //大文件注册
    public void onLargeFileRegistSuccess(T result, Bundle params);

    public void onLargeFileRegistError(QBResponseException e, Bundle params);

    //大文件上传
    public void onLargeFileUploadSuccess(T result, Bundle params);

    public void onLargeFileUploadError(QBResponseException e, Bundle params);

    //大文件上传进度
    public void onFileUploadProgress(int precent, String totalPercent);

    public void onError(QBResponseException e, Bundle params);
}
