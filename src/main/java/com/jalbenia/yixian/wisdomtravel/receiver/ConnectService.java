/*
 * Android service that, on every start command, opens the IM socket connection when the auth
 * manager reports it is not already connected. Once the connect callback reports success it starts
 * the call service for the current user; on error it only logs, so nothing retries until the
 * service is started again.
 */
package com.jalbenia.yixian.wisdomtravel.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

//连接socket服务
public class ConnectService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connectSocket();
        Log.i("onStartCommand", "onStartCommand---------------------------------------------xxxx");
        // The restart mode comes from the base Service implementation, so this service adds no
        // policy of its own.
        return super.onStartCommand(intent, flags, startId);
    }


    public void connectSocket() {
        // This check keeps repeated start commands from opening a second connection while one is
        // already live.
        if (!WeMeetingAuthManager.getInstance().isConnected()) {
            Log.i("SOCKET", "checkSessionState-------connectToSocket = start");
            Log.i("SOCKET", "checkSessionState----------xx" + PaaSTokenUtils.getCurrentToken());
            WeMeetingAuthManager.getInstance().connectToSocket(
                    PaaSTokenUtils.getCurrentToken(), IMManager.getCurrentUserSp(),
                    new QBEntityCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid, Bundle bundle) {
                            // The call service is started only here because it relies on the
                            // socket having connected.
                            Log.i("SOCKET", "checkSessionState---------connectToSocket = success" + " 111");
                            //启动通话服务
                            WeMeetingRTCManager.getInstance().startCallService(IMManager.getCurrentUser());
                        }

                        @Override
                        public void onError(QBResponseException e, Bundle bundle) {
                            Log.i("SOCKET", "checkSessionState----connectToSocket = error" + " 111");
                        }
                    });
        }
    }
}
