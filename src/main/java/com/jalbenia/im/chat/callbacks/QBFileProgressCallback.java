/*
 * Reports upload progress as a total and a completed amount, both of type T.
 */
package com.jalbenia.im.chat.callbacks;

public interface QBFileProgressCallback<T> {
    public void onFileUploadProgress(T total, T complete);
}
