/*
 * Keeps one socket.io connection to the chat server for the signed-in user and does two jobs over
 * it. Incoming "easyrtcMsg" batches are acknowledged, then dispatched one entry at a time on a
 * single worker thread. Signaling entries go to the video-call signaling manager; every other
 * entry goes to the registered message listeners. Outgoing messages are built by the create*
 * methods with a numeric type (1 text, 2 voice, 3 image, 4 file, 5 video, 7 contact card, 8
 * combined, 9 location, 10 article). The send* methods mark the message SENDING, tell the
 * listener, queue its id in pendingMessageIds, and then either call sendMessage directly or first
 * upload a file, whole or in 4 MB chunks. connect must run before any send, because sendMessage
 * emits only while a socket exists; disconnect drops the socket, user and signaling manager, so
 * the next connect builds a fresh socket.
 */
package com.jalbenia.im.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.chat.callbacks.QBFileEntityCallback;
import com.jalbenia.im.chat.listeners.MessageListener;
import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.chat.model.ChatMessageExtra;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBChatMessageDeserializer;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.chat.model.TransferringMessage;
import com.jalbenia.im.chat.utils.BitmapUtils;
import com.jalbenia.im.chat.utils.MergeMessageComparator;
import com.jalbenia.im.chat.utils.ThreadTask;
import com.jalbenia.im.chat.utils.UploadTasksHodler;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.core.QBSettings;
import com.jalbenia.im.core.WMClient;
import com.jalbenia.im.core.helper.Lo;
import com.jalbenia.im.dialog.SyncDialogUtils;
import com.jalbenia.im.log.FileUtils;
import com.jalbenia.im.log.GetPhoneFileUtils;
import com.jalbenia.im.log.LogUtils;
import com.jalbenia.im.users.request.UserRequest;
import com.jalbenia.im.videochat.webrtc.QBVideoChatWebRTCSignalingManager;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.WebRtcSessionManager;
import com.jalbenia.im.videochat.webrtc.WebRtcSignaling;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import internet.QBRequestCanceler;
import internet.callback.QBEntityCallback;
import internet.callback.QBProgressCallback;
import internet.exception.QBResponseException;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives as a process-wide singleton from getInstance. The inner task and callback classes receive
 * this instance, so they share its socket, executor and pending-id queue.
 */
public class QBChatService extends BaseService {
    static final String TAG = QBChatService.class.getSimpleName();

    /**
     * Assigned only inside the synchronized getInstance, so every caller sees the same object once
     * it exists.
     */
    private static QBChatService instance = null;

    /**
     * Default for timeout in seconds; setTimeout replaces the shared value for all callers.
     */
    private static long defaultTimeout = 60;
    private static long timeout = defaultTimeout;
    /**
     * Read once from settings in the constructor, then passed by login as the endpoint.
     */
    private static String chatDefaultResource;
    /**
     * Bound to the main looper, so anything posted to it from the socket or worker threads runs on
     * the UI thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Files larger than this are uploaded in chunks (4 MB)
    private static final long CHUNK_SIZE = 4194304L;

    /**
     * Filled from the stored user in the constructor, replaced by connect, and nulled by
     * clearUserConnection; getCurrentUser covers the null case.
     */
    QBUser currentUser;
    /**
     * Built once by connect and reused across connect calls until clearUserConnection sets it to
     * null.
     */
    Socket socket;

    /**
     * Copy-on-write sets let listeners be added or removed while dispatchIncoming iterates on the
     * worker thread. Adding the same listener twice keeps only one entry.
     */
    Set<MessageListener> messageListeners = new CopyOnWriteArraySet<MessageListener>();
    /**
     * Same copy-on-write rule as messageListeners; destroy clears it, while clearMessageListeners
     * does not.
     */
    Set<SocketConnectionListener> connectionListeners = new CopyOnWriteArraySet<SocketConnectionListener>();
    /**
     * One thread handles both the incoming batches and every Task subclass, so they run one after
     * another in submission order.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Set to true by the authentication ack and back to false by clearUserConnection;
     * isAuthenticated reports it.
     */
    private boolean authenticated = false;
    /**
     * cancelTimer cancels this future and clears the reference.
     */
    private ScheduledFuture timerFuture;
    /**
     * Kept from connect so getCurrentUser can still return an id after currentUser has been
     * cleared or was never set.
     */
    private String userId;
    public QBFileEntityCallback<Object> fileCallback;
    public MessageSendListener sendListener;
    /**
     * Cached by getSignalingManager only while the socket is connected. A null here is what makes
     * needReconnect return true.
     */
    private QBVideoChatWebRTCSignalingManager signalingManager;
    /**
     * Ids are offered in the order the send* methods are called. sendMessage removes an id only
     * when it rejects the message before emitting.
     */
    LinkedList<String> pendingMessageIds = new LinkedList<>();

    /**
     * checkInit runs before any setting is read. The stored user is restored so getCurrentUser has
     * a value before the first connect.
     */
    private QBChatService() {
        QBSettings.getInstance().checkInit();
        chatDefaultResource = QBSettings.getInstance().getChatDefaultResource();
        if (currentUser == null) {
            currentUser = IMManager.getCurrentUserSp();
        }
    }

    /**
     * Synchronized on the class, so two threads calling at the same time cannot build two
     * instances.
     */
    public static synchronized QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    /**
     * The user and id are overwritten even when already connected. The query is fixed when the
     * socket is built, so new tokens take effect only after clearUserConnection has dropped the
     * old socket and this method builds a new one.
     */
    public synchronized void connect(String io, String device_token, String session_token, String user_id, QBUser user) {
        currentUser = user;
        userId = user_id;
        if (!isConnected()) {
            if (socket == null) {
                IO.Options opt = new IO.Options();
                opt.query = "deviceToken=" + device_token + "&sessionToken=" + session_token + "&userId=" + user_id;
                LogUtils.e("opt.query = ", "userId=" + user_id);
                try {
                    // IO.socket only creates the client; nothing goes over the network until
                    // socket.connect() below.
                    socket = IO.socket(io, opt);
                } catch (URISyntaxException e) {
                    // A malformed server address surfaces as its original URISyntaxException, even
                    // though this method declares no checked exception.
                    throw sneakyThrow(e);
                }
                // Listeners are attached only when a new socket object is made, so calling connect
                // again on a disconnected socket does not register them twice.
                initSocketListeners();
            }

            // Asynchronous. The "connect" event later reaches ConnectEmitter; until then
            // isConnected stays false.
            socket.connect();
            // Runs on every call that finds the socket not connected, including calls that reuse
            // the existing socket.
            WeMeetingRTCManager.getInstance().startCallService(currentUser);
        }
    }

    /**
     * Maps each socket.io lifecycle event to a helper emitter that holds this service.
     * "easyrtcMsg" goes to dataListener, which hands each batch to the executor.
     */
    private void initSocketListeners() {
        socket.on("connect", new ConnectEmitter(this)).on("easyrtcMsg", dataListener).on("disconnect", new DisconnectListener(this)).on("connecting", new ConnectingEmitter(this)).on("connect_error", new ConnectErrorEmitter(this)).on("connect_timeout", new ConnectTimeoutEmitter(this)).on("reconnect", new ReconnectedEmitter(this))
                .on("reconnecting", new ReconnectingEmitter(this)).on("reconnect_failed", new ReconnectFailedEmitter(this)).on("reconnect_error", new ReconnectErrorEmitter(this));
    }

    //-------------------------processAck------------------------------------------
    class ProcessThread extends Thread {
        /**
         * One received batch: its "ackId" and its "list" of entries.
         */
        private JSONObject obj;
        private Ack ack;

        /**
         * Although this is a Thread, dataListener passes it to executor.execute, so run executes
         * on the service's single worker thread rather than on a new thread.
         */
        public ProcessThread(JSONObject obj, Ack ack) {
            this.ack = ack;
            this.obj = obj;
        }

        @Override
        public void run() {
            // Thread.run with no target Runnable does nothing, so this call has no effect before
            // the batch is handled.
            super.run();
            try {
                handleAckBatch(obj, ack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The server is acknowledged before any entry is dispatched. For example,
     * {"ackId":"a1","list":[m1,null,m2]} replies {"ackId":"a1"}, dispatches m1, skips the null
     * entry, then dispatches m2. Because of this order, a failure while dispatching does not stop
     * the ack.
     */
    private void handleAckBatch(JSONObject obj, Ack ack) throws JSONException {
        JSONObject jsonObject = null;
        if (ack != null) {
            // optString yields "" when "ackId" is absent, so a reply is still sent with an empty
            // id.
            String Callback_ack = obj.optString("ackId");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("ackId", Callback_ack);
            LogUtils.e("Ack Callback", jsonObj.toString());
            ack.call(jsonObj.toString());
        }
        // getJSONArray throws if "list" is missing. By this point the ack has already been sent.
        JSONArray ack_list = obj.getJSONArray("list");
        for (int i = 0; i < ack_list.length(); i++) {
            if (!ack_list.isNull(i)) {
                jsonObject = ack_list.getJSONObject(i);
                dispatchIncoming(jsonObject);
            } else {
                continue;
            }
        }

    }

    /**
     * Chooses a path by "msgType". Chat content types are deserialized into a QBChatMessage; every
     * other type is passed on with a null message. Listeners are called as (sender, type, message,
     * room or dialog id, raw entry) on the worker thread.
     */
    private void dispatchIncoming(JSONObject obj) {
        // A missing msgType becomes "", which matches none of the branches and falls through to
        // the final else.
        String type = obj.optString("msgType");
        LogUtils.e("IncomingMessage", obj.toString());
        // Signaling entries go only to the signaling manager bound to this socket; message
        // listeners never see them.
        if (type.equals("signaling")) {
            String sender_id = obj.optString("senderEasyrtcid");
            TransferringMessage qbChatMessage = new TransferringMessage();
            qbChatMessage.setSenderId(sender_id);
            qbChatMessage.setMessageType("signaling");
            qbChatMessage.setMessageContent(obj.optJSONObject("msgData"));
            Log.e("!!!ReceivedSignal!!!", obj.toString());

            // Each sender id keeps one signaling object. When none exists, one is created from
            // this first message.
            WebRtcSignaling signaling = QBVideoChatWebRTCSignalingManager.getInstanceFor(socket).getSignaling(sender_id);
            if (signaling == null) {
                Log.e("!!!ReceivedSignal!!!", "signaling == null");
                signaling = QBVideoChatWebRTCSignalingManager.getInstanceFor(socket).createSignaling(qbChatMessage);
            }
            // If createSignaling also returns null, the message is dropped without notice.
            if (signaling != null) {
                Log.e("!!!ReceivedSignal!!!", "signaling != null");
                QBVideoChatWebRTCSignalingManager.getInstanceFor(socket).deliverMessage(signaling, qbChatMessage);
            }

        } else if (type.equals("Ntf:SystemMessage:Friend_WelcomeSpeech") ||
                type.equals("message") ||
                type.equals("voice") ||
                type.equals("image") ||
                type.equals("file") ||
                type.equals("videochat") ||
                type.equals("LBSMsg") ||
                type.equals("VideoMsg") ||
                type.equals("PCardMsg") ||
                type.equals("article") ||
                type.equals("combineMsg")) {
            String senderId = obj.optString("senderEasyrtcid");
            Log.d("sendId", senderId);
            // optString on an object value returns its JSON text, which is what Gson parses next.
            String msgData = obj.optString("msgData");
            String targetRoom = obj.optString("targetRoom");
            QBChatMessage qbChatMessage = null;
            // A Gson instance with the custom deserializer is built on each incoming chat message.
            GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(QBChatMessage.class, new QBChatMessageDeserializer());
            Gson gson = gsonBuilder.create();
            qbChatMessage = gson.fromJson(msgData, QBChatMessage.class);
            // Incoming voice messages start out unplayed. This step requires the payload to carry
            // an extra.
            if (type.equals("voice")) {
                qbChatMessage.getExtra().setVoiceRead(false);
            }
            // The welcome flag replaces any extra that was deserialized, so the other extra fields
            // are lost for this type.
            if (type.equals("Ntf:SystemMessage:Friend_WelcomeSpeech")) {
                ChatMessageExtra welcomeSpeechExt = new ChatMessageExtra();
                welcomeSpeechExt.setWelcome(true);
                qbChatMessage.setExtra(welcomeSpeechExt);
            }
            for (MessageListener listener : messageListeners) {
                listener.onMessage(senderId, type, qbChatMessage, targetRoom, obj);
            }
        } else if (type.equals("message:read")) {
            String senderId = obj.optString("senderEasyrtcid");
            String msg_data = obj.optJSONObject("msgData").optString("dialog_id");
            for (MessageListener listener : messageListeners) {
                listener.onMessage(senderId, type, null, msg_data, obj);
            }
        } else if (type.equals("disconnect")) {
            String senderId = obj.optString("senderEasyrtcid");
            for (MessageListener listener : messageListeners) {
                listener.onMessage(senderId, type, null, null, obj);
            }
        } else if (type.equals("Ntf:friend")) {
            String senderId = obj.optString("senderEasyrtcid");
            for (MessageListener listener : messageListeners) {
                listener.onMessage(senderId, type, null, null, obj);
            }
        } else if (type.equals("Ntf:Dialog")) {
            String senderId = obj.optString("senderEasyrtcid");
            String msgData = obj.optJSONObject("msgData").optString("dialogID");
            for (MessageListener listener : messageListeners) {
                listener.onMessage(senderId, type, null, msgData, obj);
            }
        } else {
            String senderId = obj.optString("senderEasyrtcid");
            String targetRoom = obj.optString("targetRoom");
            for (MessageListener listener : messageListeners) {
                listener.onMessage(senderId, type, null, targetRoom, obj);
            }
        }
        //判断出接收消息的类型并按类型进行操作
    }

    public void addSocketConnectionListener(SocketConnectionListener connectionListener) {
        connectionListeners.add(connectionListener);
    }

    public void removeSocketConnectionListener(SocketConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Clears only message listeners; connection listeners stay until destroy.
     */
    public void clearMessageListeners() {
        messageListeners.clear();
    }

    /**
     * Emits "easyrtcAuth" with the application id and an empty roomJoin. authenticated turns true
     * as soon as any ack arrives, before AuthenticateAck examines the reply.
     */
    final void authenticate() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("msgType", "authenticate");
            JSONObject msgData = new JSONObject();
            JSONObject roomJoin = new JSONObject();
            msgData.put("apiVersion", "1.0");
            msgData.put("applicationName", QBSettings.getInstance().getApplicationId());
            msgData.put("roomJoin", roomJoin);
            obj.put("msgData", msgData);
            socket.emit("easyrtcAuth", obj, new Ack() {
                @Override
                public void call(Object... args) {
                    LogUtils.e("======", "authenticated");
                    authenticated = true;
                    new AuthenticateAck(QBChatService.this).call(args);
                }
            });
        } catch (JSONException e) {
            // JSONObject.put can throw only for invalid values; here the exception propagates
            // unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * Starts authentication when it receives a connect event.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","connect");
            authenticate();
        }

    };

    /**
     * Handles a call only when its first argument is a JSONObject. Other payload shapes are
     * ignored.
     */
    private Emitter.Listener dataListener = new Emitter.Listener() {
        @Override
        public void call(final Object... objects) {
            if (objects.length > 0 && objects[0] instanceof JSONObject) {
                LogUtils.e("====data===",objects[0].toString());
                // The ack, when the server requests one, is the last argument. With [batch, ack]
                // it is found; with [batch] alone this yields null and no reply is sent.
                Ack ack = objects[objects.length - 1] instanceof Ack ? (Ack) objects[objects.length - 1] : null;
                // Batches are handled one at a time on the service's executor, in the order they came.
                ProcessThread processThread = new ProcessThread((JSONObject) objects[0], ack);
                executor.execute(processThread);
            }
        }
    };

    /**
     * Logs the event and does nothing else; the same holds for the other lifecycle listeners
     * below.
     */
    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","disconnect");
        }
    };

    private Emitter.Listener connectingListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","connecting");
        }
    };

    private Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","error");
        }
    };

    private Emitter.Listener connectTimeoutListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","timeout");
        }
    };

    private Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","reconnect");
        }
    };

    private Emitter.Listener reconnectingListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","reconnecting");
        }
    };

    private Emitter.Listener reconnectFailedListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","reconnect_failed");
        }
    };

    private Emitter.Listener reconnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            LogUtils.e("======","reconnectError");
        }
    };
    //--------------------------------SendMessage----------------------------------------
    private JSONObject buildSocketMessage(String type, JSONObject data, String room_id) {
        // Envelope sent on "easyrtcMsg": {msgType, msgData, targetRoom}. Passing null as room_id
        // removes the "targetRoom" key, because JSONObject.put with a null value deletes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", type);
            jsonObject.put("msgData", data);
            jsonObject.put("targetRoom", room_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e("=SendingMessage=", jsonObject.toString());
        return jsonObject;
    }

    /**
     * Deserializes an entry's "msgData" through the same custom Gson adapter that dispatchIncoming
     * uses.
     */
    QBChatMessage parseChatMessage(JSONObject obj) {
        String msgData = obj.optString("msgData");
        QBChatMessage qbChatMessage = null;
        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(QBChatMessage.class, new QBChatMessageDeserializer());
        Gson gson = gsonBuilder.create();
        qbChatMessage = gson.fromJson(msgData, QBChatMessage.class);
        return qbChatMessage;
    }

    /**
     * Builds the payload for the message type and emits it. It marks the message FAILURE and tells
     * the listener, without emitting, when the body is empty or when an image (type 3) has a body
     * that does not start with "http".
     */
    public void sendMessage(final String dialogId, final QBChatMessage qbChatMessage, final MessageSendListener listener) {
        JSONObject jsonData;
        JSONObject extData;
        jsonData = new JSONObject();
        extData = new JSONObject();
        // Types outside the switch below keep "message" and are sent without an extra.
        String msgType = "message";
        String message = qbChatMessage.getBody();
        String senderId = qbChatMessage.getSenderId();
        if (TextUtils.isEmpty(message) || (qbChatMessage.getType() == 3 && !message.startsWith("http"))) {
            // Only the rejection path removes the id; a successful emit leaves it queued for the
            // ack side.
            pendingMessageIds.remove(qbChatMessage.getId());
            qbChatMessage.setSendState(QBMessageState.FAILURE);
            listener.onSendFailure(null, qbChatMessage, dialogId);
            return;
        }
        try {
            jsonData.put("message", message);
            // Falls back to the signed-in user's id when the message carries no sender.
            if (!TextUtils.isEmpty(senderId)) {
                jsonData.put("sender_id", senderId);
            } else {
                jsonData.put("sender_id", IMManager.getCurrentUser().getId());
            }
            switch (qbChatMessage.getType()) {
                case 1:
                    msgType = "message";
                    // Text gets an extra only if the message has one. A sticker adds txt_msgType
                    // "facetype", and at_list is added only when non-empty. An extra with neither
                    // feature is still sent as an empty object.
                    if (qbChatMessage.getExtra() != null) {
                        if (qbChatMessage.getExtra().getStickerData() != null) {
                            extData.put("txt_msgType", "facetype");
                            extData.put("msg_data", qbChatMessage.getExtra().getStickerData());
                        }
                        if (qbChatMessage.getExtra().getAtList() != null && qbChatMessage.getExtra().getAtList().size() > 0) {
                            JSONArray array = new JSONArray(qbChatMessage.getExtra().getAtList());
                            extData.put("at_list", array);
                        }
                        jsonData.put("extra", extData);
                    }
                    break;
                case 2:
                    msgType = "voice";
                    // Cases 2 through 10 read the extra without a null check, so messages of those
                    // types must carry one.
                    extData.put("seconds", qbChatMessage.getExtra().getSeconds());
                    jsonData.put("extra", extData);
                    break;
                case 3:
                    msgType = "image";
                    extData.put("width", qbChatMessage.getExtra().getWidth());
                    extData.put("height", qbChatMessage.getExtra().getHeight());
                    jsonData.put("extra", extData);
                    break;
                case 7:
                    msgType = "PCardMsg";
                    extData.put("recommend_user_id", qbChatMessage.getExtra().getRecommend_user_id());
                    extData.put("recommend_user_avatar", qbChatMessage.getExtra().getRecommend_user_avatar());
                    jsonData.put("extra", extData);
                    break;
                case 4:
                    msgType = "file";
                    extData.put("name", qbChatMessage.getExtra().getName());
                    extData.put("size", qbChatMessage.getExtra().getSize());
                    extData.put("fileToken_own", qbChatMessage.getExtra().getFileToken_own());
                    extData.put("fileToken_friend", qbChatMessage.getExtra().getFileToken_friend());
                    // The file type is lower-cased, so "PDF" goes out as "pdf"; an empty type goes
                    // out as "unknown".
                    extData.put("file_type", TextUtils.isEmpty(qbChatMessage.getExtra().getFileType()) ? "unknown" : qbChatMessage.getExtra().getFileType().toLowerCase());
                    extData.put("width", qbChatMessage.getExtra().getWidth());
                    extData.put("height", qbChatMessage.getExtra().getHeight());
                    extData.put("seconds", qbChatMessage.getExtra().getSeconds());
                    extData.put("thumb", qbChatMessage.getExtra().getThumb());
                    jsonData.put("extra", extData);
                    break;
                case 9:
                    msgType = "LBSMsg";
                    extData.put("lat", qbChatMessage.getExtra().getLat());
                    extData.put("lng", qbChatMessage.getExtra().getLng());
                    extData.put("thumb", qbChatMessage.getExtra().getThumb());
                    jsonData.put("extra", extData);
                    break;
                case 5:
                    msgType = "VideoMsg";
                    extData.put("size", qbChatMessage.getExtra().getSize());
                    extData.put("seconds", qbChatMessage.getExtra().getSeconds());
                    extData.put("thumb", qbChatMessage.getExtra().getThumb());
                    jsonData.put("extra", extData);
                    break;
                case 10:
                    msgType = "article";
                    extData.put("title", qbChatMessage.getExtra().getArticleTitle());
                    extData.put("article_desc", qbChatMessage.getExtra().getArticleDescription());
                    extData.put("image_url", qbChatMessage.getExtra().getArticleImageUrl());
                    jsonData.put("extra", extData);
                    break;
                case 8:
                    msgType = "combineMsg";
                    extData.put("mergeJsonMessages", qbChatMessage.getExtra().getMergeJsonMessages());
                    extData.put("senderName", qbChatMessage.getExtra().getSenderName());
                    extData.put("senderAvatar", qbChatMessage.getExtra().getSenderAvatar());
                    jsonData.put("extra", extData);
                    break;
            }
            qbChatMessage.setSendState(QBMessageState.SENDING);
            // The timer starts before the emit. It marks the message FAILURE after five minutes
            // unless its thread is interrupted while sleeping. The thread object goes to SendAck
            // together with the message.
            final Thread runnable = new Thread(new TimeThread(qbChatMessage, listener));
            runnable.start();
            final String finalMsgType = msgType;
            final JSONObject finaljsonData = jsonData;
            // With no socket nothing is emitted, but the timer thread is already running, so the
            // message can still be failed by it.
            if (socket != null) {
                // SendAck receives the type, payload and room, which is everything retrySend needs
                // to emit again.
                socket.emit("easyrtcMsg", buildSocketMessage(finalMsgType, finaljsonData, dialogId), new SendAck(this, finalMsgType, finaljsonData, dialogId, runnable, qbChatMessage, listener));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Sets FAILURE and notifies with the dialogId argument, matching the rejection path
            // above.
            qbChatMessage.setSendState(QBMessageState.FAILURE);
            listener.onSendFailure(null, qbChatMessage, dialogId);
        }
    }

    /**
     * Runs on its own Thread, started by sendMessage. An interrupt during the sleep raises
     * InterruptedException, which is caught and printed, so no failure is reported in that case.
     */
    class TimeThread implements Runnable {
        QBChatMessage qbChatMessage;
        MessageSendListener sendListener;

        public TimeThread(QBChatMessage qbChatMessage, MessageSendListener sendListener) {
            this.qbChatMessage = qbChatMessage;
            this.sendListener = sendListener;
        }

        @Override
        public void run() {
            try {
                // Prepares a Looper so code called from the failure callback can create Handlers;
                // loop() then runs what they posted and returns.
                Looper.prepare();
                // 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
                Thread.sleep(5 * 60 * 1000);
                Message msg = new Message();
                qbChatMessage.setSendState(QBMessageState.FAILURE);
                // Reports with the message's own dialog id, not the dialogId that sendMessage was
                // called with.
                sendListener.onSendFailure(null, qbChatMessage, qbChatMessage.getDialogId());
                Looper.myLooper().quitSafely();
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Handler handler = new ChunkUploadHandler(this);

    /**
     * Emits the same envelope again. RetrySendAck is told the next attempt number, e.g. i = 0
     * passes 1, and decides whether to retry. With no socket nothing is emitted.
     */
    public void retrySend(int i, final String finalMsgType, final JSONObject finaljsonData, final String dialogId, final Thread runnable, final QBChatMessage qbChatMessage, final MessageSendListener listener) {
        LogUtils.e("emit=========", "retry----" + i);
        if (socket != null) {
            socket.emit("easyrtcMsg", buildSocketMessage(finalMsgType, finaljsonData, dialogId), new RetrySendAck(this, i + 1, finalMsgType, finaljsonData, dialogId, runnable, qbChatMessage, listener));
        }
    }

    /**
     * Reads the context from WMClient again on every call and caches it in the field.
     */
    public Context getContext2() {
        context = WMClient.getInstance().getContext();
        return context;
    }

    private Context context;


    /**
     * Emits any msgType with a "message" and optional "extra". It starts no timer, queues no
     * pending id and does no retry. The socket must already exist, because it is used without a
     * null check.
     */
    public void sendOutgoingMessage(final String method, String chat_id, String message, JSONObject jsonObject, final QBChatMessage qbChatMessage, final MessageSendListener listener) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("message", message);
            if (jsonObject != null) {
                jsonData.put("extra", jsonObject);
            }
            // The envelope is built twice, once for this log and once for the emit below.
            LogUtils.e("makeOutgoingMessage", buildSocketMessage(method, jsonData, chat_id).toString());
            socket.emit("easyrtcMsg", buildSocketMessage(method, jsonData, chat_id), new OutgoingMessageAck(this, qbChatMessage, listener, method));

        } catch (JSONException e) {
            e.printStackTrace();
            qbChatMessage.setSendState(QBMessageState.FAILURE);
            listener.onSendFailure(null, qbChatMessage, chat_id);
        }
    }

    /**
     * Returns null for an empty string, so callers must check before sending.
     */
    public QBChatMessage createTextMessage(String dialogId, String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setBody(str);
        qbChatMessage.setType(1);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSenderId(IMManager.getCurrentUser().getId());
        qbChatMessage.setDialogId(dialogId);
        return qbChatMessage;
    }

    /**
     * Sorts the caller's list in place with MergeMessageComparator before storing it. An empty
     * message text gets a fixed default body. The sender is taken from the stored user, unlike
     * createTextMessage, which uses getCurrentUser.
     */
    public QBChatMessage createCombineMessage(String dialogId, String message, List<QBChatMessage> qbChatMessage) {
        QBChatMessage qbChatMessages = new QBChatMessage();
        qbChatMessages.setType(8);
        if (!TextUtils.isEmpty(message)) {
            qbChatMessages.setBody(message);
        } else {
            qbChatMessages.setBody("聊天记录");
        }
        qbChatMessages.setDialogId(dialogId);
        qbChatMessages.setSenderId(IMManager.getCurrentUserSp().getId());
        Collections.sort(qbChatMessage, new MergeMessageComparator());
        ChatMessageExtra extra = new ChatMessageExtra();
        extra.setMergeMessageList(qbChatMessage);
        qbChatMessages.setExtra(extra);
        return qbChatMessages;
    }

    /**
     * Tells the listener first, then queues the id, then goes through sendMessage's checks.
     */
    public void sendCombineMessage(final QBChatMessage qbChatMessage, final MessageSendListener sendListener) {
        qbChatMessage.setSendState(QBMessageState.SENDING);
        sendListener.onSending("combineMsg", qbChatMessage, qbChatMessage.getDialogId());
        pendingMessageIds.offer(qbChatMessage.getId());
        sendMessage(qbChatMessage.getDialogId(), qbChatMessage, sendListener);
    }

    /**
     * The type name computed here only goes to onSending, for example type 9 gives "LBSMsg";
     * sendMessage works out its own. Unlisted types are reported as "message".
     */
    public void sendMessageByType(final QBChatMessage qbChatMessage, String dialogId, final MessageSendListener sendListener) {
        //发送消息
        String msgType = "message";
        pendingMessageIds.offer(qbChatMessage.getId());
        //add pending sendequence
        qbChatMessage.setSendState(QBMessageState.SENDING);
        switch (qbChatMessage.getType()) {
            case 1:
                msgType = "message";
                break;
            case 2:
                msgType = "voice";
                break;
            case 3:
                msgType = "image";
                break;
            case 4:
                msgType = "file";
                break;
            case 9:
                msgType = "LBSMsg";
                break;
            case 5:
                msgType = "VideoMsg";
                break;
            case 7:
                msgType = "PCardMsg";
                break;
            case 10:
                msgType = "article";
                break;
            case 8:
                msgType = "combineMsg";
                break;
        }
        sendListener.onSending(msgType, qbChatMessage, qbChatMessage.getDialogId());
        sendMessage(dialogId, qbChatMessage, sendListener);
    }

    /**
     * Same as createTextMessage, except the caller chooses the type number.
     */
    public QBChatMessage createTypedMessage(String dialogId, String str, int type) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setBody(str);
        qbChatMessage.setType(type);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSenderId(IMManager.getCurrentUser().getId());
        qbChatMessage.setDialogId(dialogId);
        return qbChatMessage;
    }

    /**
     * The type string reaches only onSending; the payload type comes from the message's type
     * number inside sendMessage.
     */
    public void sendTypedMessage(String type, final QBChatMessage qbChatMessage, final MessageSendListener sendListener) {
        //发送消息
        qbChatMessage.setSendState(QBMessageState.SENDING);
        sendListener.onSending(type, qbChatMessage, qbChatMessage.getDialogId());
        pendingMessageIds.offer(qbChatMessage.getId());
        sendMessage(qbChatMessage.getDialogId(), qbChatMessage, sendListener);
    }

    /**
     * Returns null when the file is missing. Width and height come from the file. The body is left
     * empty and the path is kept as the local body, so sendMessage would reject this message until
     * the body holds an uploaded URL.
     */
    public QBChatMessage createImageMessage(String dialogId, File imagefile) {
        if (imagefile == null || !imagefile.exists()) {
            return null;
        }
        QBChatMessage qbChatMessage = new QBChatMessage();
        Log.w("图片路径", "file:" + imagefile.toString());
        int[] wh = BitmapUtils.getImageWidthHeight(imagefile.getPath());
        ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
        chatMessageExtra.setWidth(wh[0]);
        chatMessageExtra.setHeight(wh[1]);
        qbChatMessage.setExtra(chatMessageExtra);
        qbChatMessage.setLocalBody(imagefile.getPath());
        qbChatMessage.setBody("");
        qbChatMessage.setType(3);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSenderId(IMManager.getCurrentUser().getId());
        qbChatMessage.setDialogId(dialogId);
        return qbChatMessage;
    }
    /**
     * Uploads the image before anything is emitted. The result is handled by SingleUploadCallback,
     * or by SplitDetailCallback for chunked files.
     */
    public synchronized void sendImage(final QBChatMessage qbChatMessage, final String dialogId, final File file, final String fileToken, final MessageSendListener sendListener) {
        qbChatMessage.setSendState(QBMessageState.SENDING);
        sendListener.onSending("image", qbChatMessage, dialogId);
        pendingMessageIds.offer(qbChatMessage.getId());
        // This value is compared with CHUNK_SIZE and also passed on as the file length.
        double fileLength = FileUtils.getFileOrFilesSize(file.getPath(), 1);
        String hash = null;
        // If hashing fails, hash stays null and is still passed to the upload.
        try {
            hash = FileUtils.fileDigest(file);
            // Hashes the file a second time only to log the digest.
            Log.d("hashCode", FileUtils.fileDigest(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileLength <= CHUNK_SIZE) {//文件小于4M
            ChatRequests.uploadFile(file, hash, new SingleUploadCallback(this, qbChatMessage, dialogId, sendListener));
        } else {//分块传文件
            // The file is first split into parts named from fileToken. getSplitDetail is called
            // only if the split succeeded. On a split failure the listener is told, but the state
            // stays SENDING and the id stays queued.
            if (FileUtils.separatorFile(file.getPath(), (long) fileLength, CHUNK_SIZE, FileUtils.getChunkNum(fileLength), fileToken, file.getName())) {
                ChatRequests.getSplitDetail(hash, FileUtils.getChunkNum(fileLength), file.getName(), (long) fileLength, "", new SplitDetailCallback(this, qbChatMessage, dialogId, sendListener, fileLength, file, hash, fileToken));

            } else {
                sendListener.onSendFailure(null, qbChatMessage, dialogId);
                Log.e("separatorFile", "文件切割失败");
            }
        }
    }

    /**
     * The file's existence is checked but its path is not stored. The body is empty and the length
     * is carried in extra.seconds.
     */
    public QBChatMessage createVoiceMessage(String dialogId, int seconds, File voicefile) {
        if (voicefile == null || !voicefile.exists()) {
            return null;
        }
        QBChatMessage qbChatMessage = new QBChatMessage();
        ChatMessageExtra extra = new ChatMessageExtra();
        extra.setSeconds(seconds);
        qbChatMessage.setExtra(extra);
        qbChatMessage.setBody("");
        qbChatMessage.setType(2);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSenderId(IMManager.getCurrentUser().getId());
        qbChatMessage.setDialogId(dialogId);
        return qbChatMessage;
    }

    /**
     * Same upload flow as sendImage; the caller-given type is what onSending receives.
     */
    public synchronized void sendVoice(String type, final QBChatMessage qbChatMessage, final String dialogId, final File file, final String fileToken, final MessageSendListener sendListener) {
        qbChatMessage.setSendState(QBMessageState.SENDING);
        sendListener.onSending(type, qbChatMessage, dialogId);
        pendingMessageIds.offer(qbChatMessage.getId());
        double fileLength = FileUtils.getFileOrFilesSize(file.getPath(), 1);
        String hash = null;
        try {
            hash = FileUtils.fileDigest(file);
            Log.d("hashCode", FileUtils.fileDigest(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileLength <= CHUNK_SIZE) {//文件小于4M
            ChatRequests.uploadFile(file, hash, new SingleUploadCallback(this, qbChatMessage, dialogId, sendListener));
        } else {//分块传文件
            if (FileUtils.separatorFile(file.getPath(), (long) fileLength, CHUNK_SIZE, FileUtils.getChunkNum(fileLength), fileToken, file.getName())) {
                ChatRequests.getSplitDetail(hash, FileUtils.getChunkNum(fileLength), file.getName(), (long) fileLength, "", new SplitDetailCallback(this, qbChatMessage, dialogId, sendListener, fileLength, file, hash, fileToken));

            } else {
                sendListener.onSendFailure(null, qbChatMessage, dialogId);
                Log.e("separatorFile", "文件切割失败");
            }
        }
    }

    /**
     * seconds is divided by 1000 with truncation, e.g. 15400 gives 15. The thumb is the Base64 of
     * the image decoded from the thumb path, and size is the file length in bytes.
     */
    public QBChatMessage createVideoMessage(String dialogId, int seconds, String thumb, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setLocalBody(file.getPath());
        qbChatMessage.setType(5);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSenderId(IMManager.getCurrentUser().getId());
        qbChatMessage.setDialogId(dialogId);
        ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
        chatMessageExtra.setSeconds(seconds / 1000);
        chatMessageExtra.setSize(file.length());
        chatMessageExtra.setThumb(FileUtils.bitmapToBase64(BitmapFactory.decodeFile(thumb)));
        qbChatMessage.setExtra(chatMessageExtra);
        qbChatMessage.setBody("");
        return qbChatMessage;
    }

    /**
     * Same upload flow as sendVoice.
     */
    public void sendVideo(final String type, final QBChatMessage qbChatMessage, final String dialogId, final File file, final String fileToken, final MessageSendListener sendListener) {
        qbChatMessage.setSendState(QBMessageState.SENDING);
        sendListener.onSending(type, qbChatMessage, dialogId);
        pendingMessageIds.offer(qbChatMessage.getId());
        double fileLength = FileUtils.getFileOrFilesSize(file.getPath(), 1);
        String hash = null;
        try {
            hash = FileUtils.fileDigest(file);
            Log.d("hashCode", FileUtils.fileDigest(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileLength <= CHUNK_SIZE) {//文件小于4M
            ChatRequests.uploadFile(file, hash, new SingleUploadCallback(this, qbChatMessage, dialogId, sendListener));
        } else {//分块传文件
            if (FileUtils.separatorFile(file.getPath(), (long) fileLength, CHUNK_SIZE, FileUtils.getChunkNum(fileLength), fileToken, file.getName())) {
                ChatRequests.getSplitDetail(hash, FileUtils.getChunkNum(fileLength), file.getName(), (long) fileLength, "", new SplitDetailCallback(this, qbChatMessage, dialogId, sendListener, fileLength, file, hash, fileToken));

            } else {
                sendListener.onSendFailure(null, qbChatMessage, dialogId);
                Log.e("separatorFile", "文件切割失败");
            }
        }
    }

    /**
     * Builds upload parameters from the extension, taken from fileType or else from the name.
     * Images reuse the stored thumb or compress the decoded file; a file that cannot be decoded
     * adds no "thumb". Videos also get "duration" in ms. Any other extension gives an empty map.
     */
    Map<String, String> buildAttachmentParams(QBChatMessage chatMessage) {
        String extension;
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(chatMessage.getExtra().getFileType())) {
            extension = GetPhoneFileUtils.getFileType(chatMessage.getExtra().getName()).toLowerCase();
        } else {
            extension = chatMessage.getExtra().getFileType().toLowerCase();
        }

        if (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")) {
            if (!TextUtils.isEmpty(chatMessage.getExtra().getThumb())) {
                params.put("thumb", chatMessage.getExtra().getThumb());
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(chatMessage.getExtra().getFilePath());
                if (bitmap != null) {
                    String mergeMessageThumb = FileUtils.compressScale(bitmap);
                    // The generated thumb is written back onto the message, so a second call
                    // reuses it.
                    chatMessage.getExtra().setThumb(mergeMessageThumb);
                    params.put("thumb", mergeMessageThumb);
                }
            }
        } else if (extension.equals("mp4") ||
                extension.equals("rvmb") ||
                extension.equals("wvm") ||
                extension.equals("mov")) {
            if (!TextUtils.isEmpty(chatMessage.getExtra().getThumb())) {
                params.put("thumb", chatMessage.getExtra().getThumb());
            } else {
                Bitmap videoThumbnail = FileUtils.getVideoThumbnail(chatMessage.getExtra().getFilePath());
                String mergeMessageThumb = FileUtils.compressScale(videoThumbnail);
                chatMessage.getExtra().setThumb(mergeMessageThumb);
                params.put("thumb", mergeMessageThumb);
            }
            // Stored seconds become milliseconds, e.g. 12 gives "12000". Otherwise the duration is
            // read from the file; seconds is updated only when that value is non-zero, and the raw
            // value, possibly "0", is sent.
            if (chatMessage.getExtra().getSeconds() != 0) {
                params.put("duration", String.valueOf(chatMessage.getExtra().getSeconds() * 1000));
            } else {
                int fileDurtion = FileUtils.getRingDuring(chatMessage.getExtra().getFilePath());
                if (fileDurtion != 0) {
                    chatMessage.getExtra().setSeconds(fileDurtion / 1000);
                }
                params.put("duration", String.valueOf(fileDurtion));
            }
        }
        return params;
    }


    /**
     * fileType must not be null, because equals is called on it. Image types get their size and a
     * local body. The listed video types get a local body pointing to a timestamped .jpg path that
     * is not created here.
     */
    public QBChatMessage createFileMessage(String dialogId, List<String> appid_lst, String name, long size, String fileType, String filePath) {
        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setType(4);
        qbChatMessage.setSenderId(IMManager.getCurrentUserSp().getId());

        ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
        chatMessageExtra.setName(name);
        chatMessageExtra.setSize(size);
        chatMessageExtra.setFileType(fileType);
        chatMessageExtra.setFilePath(filePath);
        if (fileType.equals("png") || fileType.equals("jpg") || fileType.equals("jpeg")) {
            int[] wh = BitmapUtils.getImageWidthHeight(filePath);
            chatMessageExtra.setWidth(wh[0]);
            chatMessageExtra.setHeight(wh[1]);
            qbChatMessage.setLocalBody((filePath));

        }
        if (fileType.equals("mp4") ||
                fileType.equals("rvmb") ||
                fileType.equals("wvm")) {
            String thumbnailFilePath = FileUtils.getImgPath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
            qbChatMessage.setLocalBody(thumbnailFilePath);
        }
        qbChatMessage.setExtra(chatMessageExtra);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setDialogId(dialogId);
        List<String> appId_list = new ArrayList<>();
        appId_list.addAll(appid_lst);
        // Works on a copy, so the caller's list is not changed.
        for (String appid : appId_list) {
            if (appid.equals(ChatHelper.getSavedUser().getId())) {
                // Only the first match is removed. The break right after remove keeps the for-each
                // iterator from advancing over the changed list, which would throw
                // ConcurrentModificationException.
                appId_list.remove(appid);
                break;
            }
        }
        qbChatMessage.setRecipientIds(appId_list);
        qbChatMessage.setReadIds(new ArrayList<String>());
        qbChatMessage.setAboutMe(false);
        qbChatMessage.setDownLoad(0);
        qbChatMessage.setDelete(false);
        return qbChatMessage;
    }

    /**
     * Returns right away. Queuing the id and notifying onSending happen on the caller's thread,
     * before the background work starts.
     */
    public synchronized void sendFile(final QBChatMessage qbChatMessage, final String token_type, final String dialogId, final QBFileEntityCallback<Object> callback, final MessageSendListener sendListener) {
        qbChatMessage.setSendState(QBMessageState.SENDING);
        sendListener.onSending("file", qbChatMessage, qbChatMessage.getDialogId());
        pendingMessageIds.offer(qbChatMessage.getId());
        // Thumb and duration are read off the caller's thread; the handler then uploads the file
        // whole or, above 4 MB, split into chunks under token_type.
        new Thread(new MediaInfoTask(this, qbChatMessage, new FileSendHandler(this, qbChatMessage, callback, sendListener, token_type, dialogId))).start();
    }

    /**
     * Uploads parts 1..chunkNum, skipping numbers already listed in uploadChunkedList. For
     * example, with chunkNum 5 and [1,2] already done, parts 3, 4 and 5 start and use progress
     * slots 0, 1 and 2. A missing part file reports an error and FILEFAILURE, then the loop moves
     * on to the next part.
     */
    public void uploadChunks(String fileToken, final QBChatMessage qbChatMessage, String path, final int chunkNum, final List<Integer> uploadChunkedList, final String dialogId, final QBFileEntityCallback<Object> callback, final MessageSendListener sendListener) {
        List<QBRequestCanceler> requestCancelerList = new ArrayList<>();
        List<QBRequestCanceler> uploadRequestList = new ArrayList<>();
        final int[] chunkAvgProgress = new int[chunkNum];
        int countIndex = 0;
        for (int uploadChunkNum = 0; uploadChunkNum < chunkNum; uploadChunkNum++) {

            // 如果调用暂停上传功能，则断开循环创建任务，不再创建新的上传任务
            String taskId = UploadTasksHodler.getInstance().getStopUpload();
            // Checked before each new request, so a pause stops further requests from being
            // created; requests already started are not affected here.
            if (taskId != null && taskId.equals(qbChatMessage.getId())) {
                break;
            }


            final int partHash = uploadChunkNum + 1;
            if (uploadChunkedList.contains(partHash)) {
                continue;
            }
            final File file = new File(FileUtils.generateSeparatorFileName(fileToken, path, partHash));

            if (!file.exists() || !file.isFile()) {
                Log.d("postFile2222", "失败----");
                callback.onError(null, null);
                qbChatMessage.setSendState(QBMessageState.FILEFAILURE);
                sendListener.onFileFailure(qbChatMessage, qbChatMessage.getDialogId());
                continue;
            }
            String partHashCode = null;
            try {
                partHashCode = FileUtils.fileDigest(file);
                Log.d("------hashCode1", FileUtils.fileDigest(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // countIndex counts only the parts actually started, so progress slots are packed from
            // 0 upward.
            final int chunkIndex = countIndex;
            final QBRequestCanceler mCanceler = ChatRequests.splitUploadWithProgress(qbChatMessage.getId(), file, dialogId, partHashCode, partHash, new PartUploadCallback(this, chunkNum, callback, sendListener),
                    new ChunkProgressCallback(this, chunkAvgProgress, chunkIndex, chunkNum, uploadChunkedList, callback));
            Log.d("UploadTasksHodler---", "新增了一个任务");
            requestCancelerList.add(mCanceler);
            // The whole canceler list is stored again under the message id after each request, so
            // a pause can cancel every request started so far.
            UploadTasksHodler.getInstance().putTask(qbChatMessage.getId(), requestCancelerList);
            countIndex++;
        }

    }

    /**
     * Percentage = (finished chunks * 100 + sum of the in-flight slots) / chunkNum. For example, 4
     * chunks with 1 finished and slots 50 and 30 gives (100 + 80) / 4 = 45. chunkNum must be
     * greater than 0.
     */
    public void reportUploadProgress(int chunkNum, int uploadChunkSize, QBChatMessage qbChatMessage, int[] chunkAvgProgress, QBFileEntityCallback<Object> callback) {
        int progressTemp = 0;
        for (int i = 0; i < chunkAvgProgress.length; i++) {
            progressTemp += chunkAvgProgress[i];
        }
        int progressAvg = (uploadChunkSize * 100 + progressTemp) / chunkNum;
        Log.e("progressAvg--", String.valueOf(progressAvg));
        callback.onFileUploadProgress(progressAvg, qbChatMessage.getId());
    }

    /**
     * Uploads parts fileLengths+1 through fileLengths+partHashCodes. The tag array is shared with
     * PartHasNextCallback and checked only before starting each next part. Only a false tag seen
     * there leads to sendMessage and stops the loop.
     */
    void resendChunks(int partHashCodes, QBChatMessage qbChatMessage, String dialogId, File file, int fileLengths, String fileToken, String filePath, MessageSendListener sendListener) {
        final boolean[] tag = {true};
        for (int i = 0; i < partHashCodes; i++) {
            if (!tag[0]) {
                sendMessage(dialogId, qbChatMessage, sendListener);
                break;
            }
            File partFile = new File(FileUtils.generateSeparatorFileName(filePath, file.getName(), fileLengths + i + 1));
            String code = null;
            try {
                code = FileUtils.fileDigest(partFile);
                Log.d("------hashCode1", FileUtils.fileDigest(partFile));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ChatRequests.splitUpload(partFile, fileToken, code, fileLengths + i + 1, new PartHasNextCallback(this, tag, qbChatMessage, sendListener, dialogId));
        }
    }

    /**
     * qbUser must not be null, because its full name is read before the null check below.
     */
    public QBChatMessage createContactMessage(QBUser qbUser, String dialogId) {
        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setBody(qbUser.getFullName());
        qbChatMessage.setType(7);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSenderId(IMManager.getCurrentUserSp().getId());
        qbChatMessage.setDialogId(dialogId);
        if (qbUser != null) {
            ChatMessageExtra extra = new ChatMessageExtra();
            extra.setRecommend_user_id(qbUser.getId());
            extra.setRecommend_user_avatar(qbUser.getAvatar());
            qbChatMessage.setExtra(extra);
        }

        return qbChatMessage;
    }

    /**
     * Queues the id before marking SENDING and notifying, then goes through sendMessage's checks.
     */
    public void sendContactCard(final QBChatMessage qbChatMessage, final String dialogId, final MessageSendListener listener) {
        pendingMessageIds.offer(qbChatMessage.getId());
        qbChatMessage.setSendState(QBMessageState.SENDING);
        listener.onSending("PCardMsg", qbChatMessage, qbChatMessage.getDialogId());
        sendMessage(dialogId, qbChatMessage, listener);
    }

    /**
     * An extra is attached only when at least one coordinate is non-zero. A (0,0) message has no
     * extra, and sendLocation reads the extra.
     */
    public QBChatMessage createLocationMessage(String dialogId, String address, String addressDetail, double lat, double lng) {
        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setBody(address);
        qbChatMessage.setType(9);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setSenderId(IMManager.getCurrentUserSp().getId());
        qbChatMessage.setDialogId(dialogId);
        if (lat != 0 || lng != 0) {
            ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
            chatMessageExtra.setLat(String.valueOf(lat));
            chatMessageExtra.setLng(String.valueOf(lng));
            chatMessageExtra.setAddressDetail(addressDetail);
            qbChatMessage.setExtra(chatMessageExtra);
        }
        return qbChatMessage;
    }

    public void sendLocation(final QBChatMessage qbChatMessage, final String dialogId, final MessageSendListener listener) {
        // The static-map URL puts longitude before latitude, both for the center and for the
        // marker.
        String url = QBSettings.getInstance().getMapApiDomain() + "/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&mcode=YOUR_BAIDU_MAP_MCODE&center=" + qbChatMessage.getExtra().getLng() + "," + qbChatMessage.getExtra().getLat() + "&width=300&height=150&zoom=16&scale=2&markers=" + qbChatMessage.getExtra().getLng() + "," + qbChatMessage.getExtra().getLat() + "&markerStyles=-1,http://api.map.baidu.com/images/marker_red.png";
        // The message is sent only after the static map loads, and its Base64 becomes the thumb.
        // On a failed load nothing is sent and the listener is not told.
        Glide.with(getContext2())
                .asBitmap()
                .listener(new ThumbnailListener(this, qbChatMessage, listener, dialogId)).load(url)
                .preload();
    }

    /**
     * With an empty title, the description is replaced by the content URL, which is also the body.
     * The current stored user is removed from a copy of the recipient list.
     */
    public QBChatMessage createArticleMessage(String dialogId, List<String> appid_lst, String title, String description, String imgUrl, String contentUrl) {
        ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
        chatMessageExtra.setArticleTitle(title);
        if (TextUtils.isEmpty(title)) {
            chatMessageExtra.setArticleDescription(contentUrl);
        } else {
            chatMessageExtra.setArticleDescription(description);
        }
        chatMessageExtra.setArticleImageUrl(imgUrl);
        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setSenderId(IMManager.getCurrentUserSp().getId());
        qbChatMessage.setBody(contentUrl);
        qbChatMessage.setType(10);
        qbChatMessage.setDateSent(System.currentTimeMillis());
        qbChatMessage.setExtra(chatMessageExtra);
        qbChatMessage.setDialogId(dialogId);
        List<String> appId_list = new ArrayList<>();
        appId_list.addAll(appid_lst);
        for (String appid : appId_list) {
            if (appid.equals(IMManager.getCurrentUserSp().getId())) {
                appId_list.remove(appid);
                break;
            }
        }
        qbChatMessage.setRecipientIds(appId_list);
        qbChatMessage.setReadIds(new ArrayList<String>());
        return qbChatMessage;
    }

    public void sendArticle(final QBChatMessage qbChatMessage, String dialogId, final MessageSendListener sendListener) {
        pendingMessageIds.offer(qbChatMessage.getId());
        qbChatMessage.setSendState(QBMessageState.SENDING);
        sendListener.onSending("article", qbChatMessage, qbChatMessage.getDialogId());
        sendMessage(dialogId, qbChatMessage, sendListener);
    }

    /**
     * Starts the user request right away and returns a canceler that wraps the same request.
     */
    public static QBRequestCanceler requestAsync(String userId, QBEntityCallback callback) {
        UserRequest getUserRequest = new UserRequest(userId);
        getUserRequest.performAsync(callback);
        return new QBRequestCanceler(getUserRequest);
    }

    /**
     * The order matters here: the id list is stored first, then dialogs are requested, then
     * deletions are applied.
     */
    public void syncDialogs(Context context, ArrayList<String> idList) {
        SyncDialogUtils.getInstance(context).setUserDialogs(idList);
        SyncDialogUtils.getInstance(context).requestDialogs();
        SyncDialogUtils.getInstance(context).deleteDialogs();
    }

    //------------------------------------------------QBChatService---------------------------------------------------

    public static void setLogEnabled(boolean enabled) {
    }

    /**
     * Static, so the value applies to every user of the service.
     */
    public static void setTimeout(long seconds) {
        timeout = seconds;
    }


    public boolean isAuthenticated() {
        return authenticated;
    }


    /**
     * Uses the default resource read in the constructor as the endpoint.
     */
    public void login(String session_token, QBUser qbUser, String device_token, QBEntityCallback callback) {
        Log.d("QBChatService", "login == 1");
        loginWithEndpoint(session_token, qbUser, device_token, chatDefaultResource, callback);
    }

    public void loginWithEndpoint(final String session_token, final QBUser qbUser, final String device_token, final String endpoint, final QBEntityCallback callback) {
        // Runs on the service's executor. onSuccess only means the connect was started; socket.io
        // connects in the background, so the socket may not be connected yet.
        new LoginTask(this, session_token, qbUser, device_token, endpoint, callback).execute();
    }

    /**
     * Always connects to the chat endpoint configured in QBSettings, using qbUser's id as the user
     * id.
     */
    public synchronized void connectSocket(String session_token, QBUser qbUser, String device_token, String endpoint) {
        if (isSocketConnected()) {
        }
        connect(QBSettings.getInstance().getChatEndpoint(), device_token, session_token, qbUser.getId(), qbUser);
    }

    /**
     * Never returns null. With no user it returns a new user that carries only userId, which is
     * still null before the first connect.
     */
    public QBUser getCurrentUser() {
        QBUser user;
        if (currentUser == null) {
            user = new QBUser();
            user.setId(userId);
        } else {
            user = currentUser;
        }
        return user;
    }


    /**
     * Runs as a Task on the service's executor.
     */
    public void logoutAsync(final QBEntityCallback callback) {
        new LogoutTask(this, callback).execute();
    }


    /**
     * The socket is disconnected before clearUserConnection drops the reference, so no connection
     * is left unreachable; the next connect then builds a new socket.
     */
    public synchronized void disconnect() {
        closed = true;
        if (socket != null) {
            cancelTimer();
            socket.disconnect();
        }
        clearUserConnection();
    }

    /**
     * cancel(true) also interrupts the task if it is running.
     */
    public void cancelTimer() {
        if (timerFuture != null && !timerFuture.isCancelled()) {
            timerFuture.cancel(true);
            timerFuture = null;
        }
    }

    private boolean closed = false;

    /**
     * Starts a logout and ignores both success and error.
     */
    public synchronized void reconnect() {
        logoutAsync(new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
            }

            @Override
            public void onError(QBResponseException errors, Bundle params) {
            }
        });
    }


    /**
     * Resets every per-user field. After this, needReconnect returns true and the next connect
     * creates a new socket. It does not disconnect the socket itself; disconnect does that first.
     */
    final void clearUserConnection() {
        Lo.g("clearUserConnection");
        cancelTimer();
        authenticated = false;
        socket = null;
        currentUser = null;
        signalingManager = null;
    }

    /**
     * Returns null while disconnected if nothing has been cached yet. Once cached, the manager is
     * kept until clearUserConnection, even if the socket drops in the meantime.
     */
    public synchronized QBVideoChatWebRTCSignalingManager getSignalingManager() {
        if (isSocketConnected() && signalingManager == null) {
            signalingManager = QBVideoChatWebRTCSignalingManager.getInstanceFor(socket);
        }
        return signalingManager;
    }

    public boolean isSocketConnected() {
        return socket != null && socket.connected();
    }

    /**
     * Whether the call layer has to bind its signaling again: no signaling manager is bound to
     * the current socket yet.
     */
    public synchronized boolean needReconnect() {
        // True only while no manager has been cached since the last clearUserConnection.
        return signalingManager == null;
    }

    /**
     * Disconnects and drops every listener.
     */
    public void destroy() {
        // Disconnects first, then drops both listener sets.
        disconnect();
        connectionListeners.clear();
        messageListeners.clear();
    }

    /**
     * Same check as isSocketConnected.
     */
    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked at run time, so the checked exception
        // propagates without being declared. The return type exists only so callers can write
        // "throw sneakyThrow(e)"; the method never returns normally.
        throw (T) thrown;
    }

    abstract class Task extends ThreadTask {

        /**
         * Passes the service's single executor to ThreadTask, so login and logout tasks share the
         * one worker thread that also handles incoming batches.
         */
        public Task() {
            super(null, executor);
        }
    }

}
