package com.jalbenia.im.videochat.webrtc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.PaaSTokenUtils;

/**
 * Background part of the call layer, started at login: it hands remote signaling of the chat
 * socket to the RTC client, connects the chat again after a failed connect or when the network
 * returns, and logs the chat out when it is destroyed.
 */
public class CallService extends Service {
    static final String TAG = CallService.class.getSimpleName();
    private static final String EXTRA_USER = "qb_user";

    QBChatService chatService;
    SocketConnectionListener connectionListener;
    QBRTCClient rtcClient;
    boolean isConnecting;
    Handler handler;
    private QBUser user;
    private CallServiceReceiver receiver;
    private QBVideoChatWebRTCSignalingManager signalingManager;

    public static void start(Context context, QBUser user) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_USER, user);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        chatService = QBChatService.getInstance();
        rtcClient = QBRTCClient.getInstance(this);
        handler = new CallServiceHandler(this);
        connectionListener = new CallServiceSocketListener(this);
        chatService.addSocketConnectionListener(connectionListener);
        receiver = new CallServiceReceiver(this);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getSerializableExtra(EXTRA_USER) != null) {
            user = (QBUser) intent.getSerializableExtra(EXTRA_USER);
        }
        bindSignaling();
        return START_STICKY;
    }

    /**
     * Registers with the signaling manager of the connected socket, once per socket.
     */
    void bindSignaling() {
        QBVideoChatWebRTCSignalingManager manager = chatService.getSignalingManager();
        if (manager != null && manager != signalingManager) {
            signalingManager = manager;
            manager.addSignalingManagerListener(new CallServiceSignalingListener(this));
            rtcClient.startProcessingCalls();
        }
    }

    /**
     * Logs the chat in again, unless it is connected or connecting.
     */
    void connect() {
        if (user != null && !isConnecting && !chatService.isConnected()) {
            WeMeetingAuthManager.getInstance().connectToSocket(PaaSTokenUtils.getCurrentToken(), user, null);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        chatService.removeSocketConnectionListener(connectionListener);
        chatService.logoutAsync(new CallServiceLogoutCallback(this));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
