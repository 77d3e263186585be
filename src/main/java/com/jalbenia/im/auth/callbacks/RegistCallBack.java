/*
 * Callback contract for a registration flow, with success and failure pairs for registration,
 * socket connection and device-token registration; failures carry a QBResponseException and a
 * Bundle.
 */
package com.jalbenia.im.auth.callbacks;

import android.os.Bundle;

import internet.exception.QBResponseException;

public interface RegistCallBack<T> {

    void onRegistSuccess(T t, Bundle bundle);

    void onRegistFailure(QBResponseException ex, Bundle bundle);


    void onConnectToSocketSuccess(T t, Bundle bundle);

    void onConnectToSocketFailure(QBResponseException ex, Bundle bundle);

    void onRegistDeviceTokenSuccess(T t, Bundle bundle);

    void onRegistDeviceTokenFailure(QBResponseException ex, Bundle bundle);

}
