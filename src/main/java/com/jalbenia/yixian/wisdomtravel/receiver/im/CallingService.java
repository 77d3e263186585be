/*
 * Keeps an audio or video call alive outside its screens. When started while WebRtcSessionManager
 * holds a session, it takes a wake lock, loops a ringtone for outgoing calls, opens one of four
 * call screens, and then accepts, joins or starts the call through WeMeetingRTCManager. It
 * registers itself for session, connection, signaling and video-track events and passes most of
 * them on to callbacks that the screens add through the binder, some after a short delay. Bound
 * screens can shrink the call into a draggable overlay that snaps to a side edge, paired with a
 * foreground notification that reopens the screen. Teardown runs when no opponents are left, when
 * the session closes, when the socket connection fails, or when a phone call goes off-hook.
 */
package com.jalbenia.yixian.wisdomtravel.receiver.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.BroadcastManager;
import com.jalbenia.im.core.utils.SettingsUtil;
import com.jalbenia.im.core.utils.TimeUtils;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;
import com.jalbenia.im.videochat.webrtc.QBRTCConfig;
import com.jalbenia.im.videochat.webrtc.QBRTCSession;
import com.jalbenia.im.videochat.webrtc.QBRTCTypes;
import com.jalbenia.im.videochat.webrtc.QBSignalingSpec;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.WebRtcSessionManager;
import com.jalbenia.im.videochat.webrtc.callbacks.CurrentCallStateCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionUserCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSignalingCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.ServiceVideoTracksCallback;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCException;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCSignalException;
import com.jalbenia.im.videochat.webrtc.view.QBRTCSurfaceView;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.OuttimeOpponentsAdapter;
import com.jalbenia.yixian.wisdomtravel.app.MyApplication;
import com.jalbenia.yixian.wisdomtravel.ui.im.AudioCallingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.AudioMeetingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.VideoCallingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.VideoMeetingActivity;
import com.jalbenia.yixian.wisdomtravel.utils.AppUtil;
import com.jalbenia.yixian.wisdomtravel.utils.RingtonePlayer;
import com.jalbenia.yixian.wisdomtravel.weight.im.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

/**
 * Must be started through one of the static start methods so the call flags arrive as intent
 * extras, and only after WebRtcSessionManager already holds a current session; otherwise onCreate
 * stops it at once.
 */
public class CallingService extends Service implements QBRTCClientSessionCallbacks,
        QBRTCSessionConnectionCallbacks, QBRTCSignalingCallback, SocketConnectionListener,
        QBRTCClientVideoTracksCallbacks {
    private static final String TAG = CallingService.class.getSimpleName();
    /**
     * Elapsed-realtime milliseconds at which the call counted as started, taken from the first
     * connection or the first start count from another user; zero means not connected yet, and the
     * overlay then shows a placeholder instead of a running timer.
     */
    public long startTime;
    /**
     * Set only by the first onConnectedToUser; a non-zero value, together with a non-null track,
     * makes the video overlay show the remote picture instead of the call layout.
     */
    public long videoStartTime;
    /**
     * Copied from the start intent on every onStartCommand and passed on to VideoMeetingActivity,
     * both at start and when the video overlay is tapped.
     */
    public boolean isInGroup = false;
    /**
     * When true, a call that is not accepted as an incoming P2P call is joined instead of started;
     * the five-argument start method leaves it false because the missing extra reads as false.
     */
    public boolean isJoin = false;
    private WebRtcSessionManager sessionManager;
    /**
     * Refreshed from the session manager by currentSessionExist; event handlers compare incoming
     * sessions against it, so events from any other session are passed over.
     */
    private QBRTCSession currentSession;
    private QbUsersDbManager dbManager;
    private RingtonePlayer ringtonePlayer;
    /**
     * Looked up in the local dialog database by the session's dialog id and may be null; every
     * group check tests for null first and then falls back to the one-to-one screens.
     */
    private QBChatDialog currentDialog;
    private QBUser currentUser;
    private int state;
    private boolean isVideoCall = false;
    private boolean isIncomingCall = false;
    /**
     * Captured once in initFields; onReceiveHangUpFromUser treats a list of exactly one opponent
     * as a one-to-one call that ends when that user hangs up.
     */
    private List<String> opponentsIdsList;
    private ArrayList<QBUser> videoOpponents;
    private SharedPreferences sharedPref;
    private Chronometer windowChronometer;
    /**
     * Held from onStartCommand until keepScreenOn(false) in onDestroy; set back to null on release
     * so a second release call does nothing.
     */
    private PowerManager.WakeLock wakeLock;
    private final static String channelId = "易县app";
    private final static String channelName = "易县旅游";

    /**
     * Shared by the audio and the video notification, so showing either one replaces the other,
     * and stopForeground(true) removes whichever is shown.
     */
    private static final int ONGOING_NOTIFICATION_ID = 2017;
    private View view;  //声明一个View对象
    /**
     * Finger position relative to the overlay's top-left corner at ACTION_DOWN; subtracting it
     * from the raw position keeps the overlay from jumping under the finger while it is dragged.
     */
    private float mTouchStartX;  //开始触摸的位置
    private float mTouchStartY;
    /**
     * Raw screen coordinates of the latest touch event, with y shifted up by 25 pixels; both move
     * handlers turn them into the overlay position.
     */
    private float x;  //当前位置
    private float y;
    /**
     * Display size read when an overlay is shown; width sets the first x position and the halfway
     * line used by the edge snap on release.
     */
    private int width;
    private int height;
    /**
     * True only while an overlay view is attached to the WindowManager; every removeView call
     * checks it first, so the view is never removed twice.
     */
    private boolean hasWindow = false;
    /**
     * Set on ACTION_DOWN and cleared by any ACTION_MOVE or by a press lasting 100 ms or longer;
     * the click listeners act only while it is still true.
     */
    private boolean isClick;
    private float StartX;
    private float StartY;
    /**
     * Window manager and layout params of the overlay; both handlers and both snap methods assume
     * a show method has set them.
     */
    private WindowManager wm=null;
    private WindowManager.LayoutParams wmParams=null;
    /**
     * Timestamps in wall-clock milliseconds of the last ACTION_DOWN and ACTION_UP, used only to
     * measure how long the press lasted.
     */
    private long viewStartTime = 0;
    private long viewEndTime = 0;
    private List<QBUser> outTimeUsers = new ArrayList<>();
    private OuttimeOpponentsAdapter outTimeAdapter;
    private CommonDialog outTimeDialog;
    /**
     * 监听系统来电状态，接听来电时挂断当前通话
     */
    PhoneStateListener listener = new PhoneStateListener() {
        //这里说明一下
        //2个参数的含义
        //第一个 当前的通话状态

        //第二个 来电号码,
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only CALL_STATE_OFFHOOK acts on the call; the idle and ringing states just print, so
            // a phone call that keeps ringing leaves the app call running.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("挂断");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("PhoneStateListener===","来电接听");
                    // For a private dialog a system chat message is built, its local body set to 1
                    // for video and 0 for audio, and the telephone off-hook action is broadcast so
                    // other parts of the app can react.
                    if ((currentSession != null) && (currentDialog != null)
                            && currentDialog.getType().equals(QBDialogType.PRIVATE)) {
                        Log.e("PhoneStateListener===1","来电接听");
                        QBChatMessage chatMessage = new QBChatMessage();
                        chatMessage.setSenderId("system");
                        chatMessage.setDialogId(currentSession.getDialogID());
                        chatMessage.setDateSent(System.currentTimeMillis());
                        chatMessage.setBody("通话被其他应用中断  重新拨打");
                        if (isVideoCall) {
                            chatMessage.setLocalBody("1");
                        } else {
                            chatMessage.setLocalBody("0");
                        }
                        BroadcastManager.getInstance(MyApplication.getInstance())
                                .sendBroadcast("com.jalbenia.action.telephoneOffHook");
                    }
                    // Any registered call-state callback is told the connection failed, with a
                    // fixed user id string, before the session is hung up.
                    if(WeMeetingRTCManager.getInstance().getCurrentCallStateCallback() != null){
                        Log.e("PhoneStateListener===2","来电接听");
                        WeMeetingRTCManager.getInstance().getCurrentCallStateCallback().onConnectionFailedWithUser("kurento");
                    }
                    // The hang-up runs for every dialog type, group meetings included, as soon as
                    // the device goes off-hook.
                    WeMeetingRTCManager.getInstance().hangUpCurrentSession();
                    Log.e("PhoneStateListener===3","来电接听");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("响铃:来电号码" + incomingNumber);
                    break;
            }
        }
    };

    /**
     * Map of per-user connection flags; screens replace it through saveConnectState, and it goes
     * to AudioMeetingActivity and into the notification intents.
     */
    private HashMap<String, Boolean> connectState = new HashMap<>();
    /**
     * List handed to AudioMeetingActivity at start and when the audio overlay is tapped; screens
     * replace it through saveMessages.
     */
    private ArrayList<String> messages = new ArrayList<>();

    /**
     * The extra keys are easy to misread: conversation_type holds the video flag and
     * conversation_reason holds the incoming flag, and onStartCommand reads them under the same
     * keys.
     */
    public static void start(Context context, boolean isIncomingCall, boolean isVideoCall,
                             PendingIntent pendingIntent, boolean isInGroup) {
        Intent intent = new Intent(context, CallingService.class);
        intent.putExtra("pending_Intent", pendingIntent);
        intent.putExtra("conversation_type", isVideoCall);
        intent.putExtra("conversation_reason", isIncomingCall);
        intent.putExtra("isInGroup", isInGroup);
        context.startService(intent);
    }

    /**
     * Same as the overload above but also sets isJoin, so that a group call is joined rather than
     * started.
     */
    public static void start(Context context, boolean isIncomingCall, boolean isVideoCall,
                             PendingIntent pendingIntent, boolean isInGroup, boolean isJoin) {
        Intent intent = new Intent(context, CallingService.class);
        intent.putExtra("pending_Intent", pendingIntent);
        intent.putExtra("conversation_type", isVideoCall);
        intent.putExtra("conversation_reason", isIncomingCall);
        intent.putExtra("isInGroup", isInGroup);
        intent.putExtra("isJoin", isJoin);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
        // The singleton session manager is the only source of the current session; this service
        // never creates one itself.
        sessionManager = WebRtcSessionManager.getInstance(this);
        // Without a session the service stops straight away and skips all setup, so onDestroy
        // later runs with a null ringtone player and no overlay and does nothing for them.
        if (!currentSessionExist()) {
            // If there is no currentSession we will finish this service.
            stopSelf();
            Log.d(TAG, "finish CallingService");
        } else {
            // initFields must run first, because initCurrentSession needs currentUser and
            // SettingsUtil needs opponentsIdsList.
            initFields();
            WeMeetingRTCManager.getInstance().initCurrentSession(currentUser, this, this, this, this);
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Caps a session at 6 opponents before the settings strategy is applied for this call.
            QBRTCConfig.setMaxOpponentsCount(6);
            // Applies the call settings from the default shared preferences, whose defaults were
            // loaded from the preferences XML just above without overwriting values the user has
            // saved.
            SettingsUtil.setSettingsStrategy(opponentsIdsList, sharedPref, this);

            // Registered on the application context and removed with LISTEN_NONE in onDestroy, so
            // a regular phone call is watched for as long as this service lives.
            TelephonyManager tm=(TelephonyManager)MyApplication.getInstance().getSystemService(Service.TELEPHONY_SERVICE);
            tm.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every flag is read again on each start command; an extra that is missing reads as false.
        if (intent != null) {
            isVideoCall = intent.getExtras().getBoolean("conversation_type");
            isIncomingCall = intent.getExtras().getBoolean("conversation_reason");
            isInGroup = intent.getExtras().getBoolean("isInGroup");
            isJoin = intent.getExtras().getBoolean("isJoin");
        }

        // Also refreshes currentSession, so a redelivered or repeated start uses the manager's
        // latest session.
        if (currentSessionExist()) {
            String dialogID = currentSession.getSessionDescription().getDialogID();
            QBChatDialog tempDialog = QbDialogDbManager.getInstance(CallingService.this).getDialogById(dialogID);
            boolean isPrivate;
            // A dialog missing from the local database counts as private, so its call opens the
            // one-to-one screens.
            if (tempDialog == null) {
                isPrivate = true;
            } else {
                isPrivate = tempDialog.isPrivate();
            }
            // Turns the screen on and keeps it bright for the call; the lock is released in
            // onDestroy.
            keepScreenOn(this,true);
            // A new player is made on each start command; it loops only for outgoing calls, and
            // the various stop calls silence it once the other side responds.
            ringtonePlayer = new RingtonePlayer(this, R.raw.music);
            if (!isIncomingCall) {
                ringtonePlayer.play(true);
            }

            Log.e(TAG, "isVideoCall = " + isVideoCall);
            Log.e(TAG,"isIncomingCall = " + isIncomingCall);

            // Screen choice by type: video and private opens VideoCallingActivity, video in a
            // group opens VideoMeetingActivity, audio and private opens AudioCallingActivity, and
            // audio in a group opens AudioMeetingActivity with the saved states and messages.
            if (isVideoCall && isPrivate) {
                VideoCallingActivity.start(this);
            } else if (isVideoCall) {
                VideoMeetingActivity.start(this, isInGroup);
            } else {
                if (!isVideoCall && isPrivate) {
                    AudioCallingActivity.start(this, isIncomingCall);
                } else {
                    AudioMeetingActivity.start(this,connectState,messages);
                }
            }
            // Only an incoming call whose conference type is P2P video or P2P audio is accepted;
            // an incoming group call goes down the join or start path instead.
            if (isIncomingCall
                    && (currentSession.getConferenceType().equals(
                    QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_VIDEO) || currentSession
                    .getConferenceType().equals(
                            QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_AUDIO))) {
                WeMeetingRTCManager.getInstance().acceptCall();
            } else {
                // For example, an outgoing private call starts, while a group call started with
                // isJoin set joins the existing session.
                if(isJoin){
                    WeMeetingRTCManager.getInstance().join();
                } else {
                    WeMeetingRTCManager.getInstance().startCall();
                }
            }
        }
        return super.onStartCommand(intent,Service.START_REDELIVER_INTENT,startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a fresh binder; all of them hand back this same service instance.
        return new MyBinder();
    }

    @Override
    public void onSuccessSendingPacket(QBSignalingSpec.QBSignalCMD qbSignalCMD, String s) {

    }

    @Override
    public void onErrorSendingPacket(QBSignalingSpec.QBSignalCMD qbSignalCMD, String s, QBRTCSignalException e) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The wake lock is released first, then the service unregisters from the RTC manager so no
        // later session event reaches a destroyed service.
        keepScreenOn(this,false);

        WeMeetingRTCManager.getInstance().releaseCurrentSession(this, this, this, this);

        TelephonyManager tm=(TelephonyManager)MyApplication.getInstance().getSystemService(Service.TELEPHONY_SERVICE);
        // Unregisters the listener added in onCreate; with LISTEN_NONE no further call-state
        // changes are delivered.
        tm.listen(listener, PhoneStateListener.LISTEN_NONE);

        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }

        // Removes the overlay if one is attached and drops foreground state; it does nothing when
        // no overlay is shown.
        removeWindow();

    }

    /**
     * Has a side effect: it overwrites currentSession with the manager's current session, which
     * may be null, and reports whether one exists.
     */
    private boolean currentSessionExist() {
        currentSession = sessionManager.getCurrentSession();
        return currentSession != null;
    }

    /**
     * Copies the opponents, current user and dialog out of the session once; later changes to the
     * session's opponent list are not mirrored in opponentsIdsList.
     */
    private void initFields() {
        dbManager = QbUsersDbManager.getInstance(getApplicationContext());
        opponentsIdsList = currentSession.getOpponents();
        currentUser = IMManager.getCurrentUser();
        // Yields null when the dialog is not stored locally, which the later null checks treat as
        // a one-to-one call.
        currentDialog = QbDialogDbManager.getInstance(getApplicationContext()).getDialogById(currentSession.getDialogID());
    }

    private QBRTCSession getCurrentSession() {
        return currentSession;
    }

    /**
     * Posts the ongoing audio notification and makes the service a foreground service;
     * showCallWindow calls it after the overlay chronometer exists, because the elapsed seconds
     * are read from that chronometer.
     */
    private void showAudioNotification(){
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; the channel is created on each call and the
        // builder is tied to its id.
        if (android.os.Build.VERSION.SDK_INT >= 26) {

            // 创建通知渠道
            NotificationChannel notificationChannel = getNotificationChannel();
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(this, notificationChannel.getId());
        } else {
            // 创建一个通知
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.logo)    //设置通知小ICON
                .setContentTitle("语音通话")   //设置通知标题
                .setContentText(getText(R.string.notification_message));  //设置通知内容


        //设置通知点击意图
        Intent resultIntent = new Intent(this, (currentDialog != null) && currentDialog.getType().equals(QBDialogType.GROUP)
                ? AudioMeetingActivity.class : AudioCallingActivity.class);
        // The target is AudioMeetingActivity for group dialogs and AudioCallingActivity otherwise;
        // REORDER_TO_FRONT brings a running screen forward, and NEW_TASK is needed because a
        // service starts it.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The screen receives the connection-state map and the seconds shown on the overlay
        // chronometer at the moment the notification is built.
        resultIntent.putExtra("connect_state", connectState);
        resultIntent.putExtra("seconds", TimeUtils.getChronometerSeconds(windowChronometer));
        // Request code 0 with FLAG_UPDATE_CURRENT means that a second notification for the same
        // screen replaces the extras of the existing PendingIntent instead of creating a new one.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);  //点击通知跳转
        // notify and startForeground both use ONGOING_NOTIFICATION_ID, so only one call
        // notification is shown; it goes away through stopForeground(true).
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, builder.build());
        startForeground(ONGOING_NOTIFICATION_ID, builder.build());
    }

    /**
     * Same flow as showAudioNotification but for video, opening VideoMeetingActivity for group
     * dialogs and VideoCallingActivity otherwise; both use the same id, so this one replaces the
     * audio notification.
     */
    private void showVideoNotification(){
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // 创建通知渠道
            NotificationChannel notificationChannel = getNotificationChannel();
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(this, notificationChannel.getId());
        } else {
            // 创建一个通知
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.logo)    //设置通知小ICON
                .setContentTitle("视频通话")   //设置通知标题
                .setContentText(getText(R.string.notification_message));  //设置通知内容
        //设置通知点击意图
        Intent resultIntent = new Intent(this, (currentDialog != null) && currentDialog.getType().equals(QBDialogType.GROUP)
                ? VideoMeetingActivity.class : VideoCallingActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("connect_state", connectState);
        resultIntent.putExtra("seconds", TimeUtils.getChronometerSeconds(windowChronometer));
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);  //点击通知跳转
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, builder.build());
        startForeground(ONGOING_NOTIFICATION_ID, builder.build());
    }

    /**
     * 创建通知渠道
     * 在API 26之后，需要先创建通知渠道才能正常发送以及接收通知
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationChannel getNotificationChannel() {
        // The channel id is fixed and the importance is DEFAULT; both notification methods use
        // this channel.
        String NOTIFICATION_CHANNEL_ID = "wlt_call";
        String channelName = "文旅通";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel notificationChannel =
                new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
        return notificationChannel;
    }



    /**
     * 最小化的弹窗
     */
    public void showCallWindow() {

        // Must be called after the service holds a session and has a usable wmParams from the
        // application; the method inflates the overlay, starts the foreground notification and
        // attaches a draggable view.
        Log.d("CallActivity", "show call window");

        // Each call inflates a new view into the view field; the removal code only knows about the
        // view stored there.
        view = LayoutInflater.from(this).inflate(R.layout.view_call_window, null);
        windowChronometer = (Chronometer) view.findViewById(R.id.window_chronometer);
        // The chronometer base uses the same elapsed-realtime clock as startTime, so it shows time
        // since the call connected; before that it shows placeholder text.
        if (startTime != 0) {
            windowChronometer.setBase(startTime);
            windowChronometer.start();
        } else {
            windowChronometer.setText("连接中");
        }
        // A tap reopens the audio screen for this dialog and drops the notification; the overlay
        // stays attached until removeWindow is called.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClick) {
                    if ((currentDialog != null) && currentDialog.getType().equals(QBDialogType.GROUP)) {
                        AudioMeetingActivity.start(CallingService.this, connectState, messages);
                    } else {
                        AudioCallingActivity.start(CallingService.this, connectState);
                    }
                    // stopForeground(true) also removes the notification, because both
                    // notifications share one id.
                    stopForeground(true);
                }
            }
        });

        //前台service，当activity进入后台后，会在通知栏中显示图标
        showAudioNotification();

        // Both the window manager and the layout params are stored in fields, because the touch
        // handlers and removeWindow use them later.
        wm = (WindowManager) getApplicationContext().getSystemService("window");
        // The params object from the application is changed in place here, so these settings stay
        // on that object after the overlay is closed.
        wmParams = ((MyApplication) getApplication()).getMywmParams();
        /**
         * 如果你的app的targetSDK在26及以上，在Android 8.0(26)及以上设备上无法使用以下系统窗口类型：
         *
         >TYPE_PHONE
         >TYPE_SYSTEM_OVERLAY
         >TYPE_PRIORITY_PHONE
         >TYPE_SYSTEM_DIALOG
         >TYPE_KEYGUARD
         >TYPE_KEYGUARD_DIALOG
         >TYPE_INPUT_METHOD
         >TYPE_INPUT_METHOD_DIALOG
         >TYPE_WALLPAPER
         >TYPE_STATUS_BAR
         >TYPE_SYSTEM_ALERT
         >使用这些常量的代码会抛出WindowManager.BadTokenException.你应该使用新的TYPE_APPLICATION_OVERLAY 常量(如SYSTEM_ALERT_WINDOW)
         */
        if(android.os.Build.VERSION.SDK_INT>=26){//8.0新特性
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // FLAG_NOT_FOCUSABLE lets key input keep going to whatever is behind the overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // With LEFT|TOP gravity these are offsets from the top-left corner: on a 1080 by 1920
        // display the overlay asks for x 1080 and y 960, the right edge at half height.
        wmParams.x = width;
        wmParams.y = height / 2;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.format = PixelFormat.RGBA_8888;
        // Attached only once every parameter is set; hasWindow is then set so the removal code
        // knows a view exists.
        wm.addView(view, wmParams);
        hasWindow = true;

        // Drags the overlay and decides whether a release counts as a tap; it always returns
        // false, so the view's own click handling still sees the events and calls onClick after
        // ACTION_UP.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                DisplayMetrics dm = new DisplayMetrics();
                x = event.getRawX();
                // Raw coordinates are measured from the screen, whereas the overlay's y is placed
                // below the 25 pixels taken off here.
                y = event.getRawY()-25;   //25是系统状态栏的高度
                Log.i("lk", "currPcurrX" + x + "====currY" + y);
                switch (event.getAction()) {
                    // Records the press time and the finger offset inside the view; the offset is
                    // what keeps the view from jumping during the drag.
                    case MotionEvent.ACTION_DOWN: {
                        viewStartTime = System.currentTimeMillis();
                        isClick = true;
                        state = MotionEvent.ACTION_DOWN;
                        StartX = x;
                        StartY = y;
                        mTouchStartX =  event.getX();
                        mTouchStartY =  event.getY();
                        Log.i("lK", "startPstartX" + mTouchStartX + "====startY" + mTouchStartY);
                        break;
                    }
                    // Snaps the overlay to a side, then clears the finger offset for the next
                    // press.
                    case MotionEvent.ACTION_UP: {
                        state = MotionEvent.ACTION_UP;
                        viewEndTime = System.currentTimeMillis();
                        updateEndViewPosition();
                        mTouchStartX = mTouchStartY = 0;
                        // Worked example: a press at 1000 ms released at 1080 ms lasts 80 ms and
                        // stays a tap if nothing moved, while a release at 1150 ms lasts 150 ms
                        // and is not a tap.
                        isClick = isClick && (viewEndTime - viewStartTime < 100);
                        break;
                    }
                    // Any move event, however small, cancels the tap, so a shaky finger turns a
                    // tap into a drag.
                    case MotionEvent.ACTION_MOVE: {
                        state = MotionEvent.ACTION_MOVE;
                        isClick = false;
                        updateViewPosition();
                        break;
                    }
                }

                return false;
            }
        });
    }

    /**
     * 视频的小窗口
     *
     * @param videoTrack
     */
    public void showVideoWindow(QBRTCVideoTrack videoTrack) {

        // Video form of showCallWindow: the overlay either shows the remote video or the call
        // layout with placeholder text, and a tap reopens the video screen.
        Log.d("CallActivity", "show call window");
        view = LayoutInflater.from(this).inflate(R.layout.view_call_window, null);
        QBRTCSurfaceView videoView = (QBRTCSurfaceView) view.findViewById(R.id.remote_video_view);
        View layoutCall = (View) view.findViewById(R.id.layout_call);
        windowChronometer = (Chronometer) view.findViewById(R.id.window_chronometer);
        // The notification is posted after windowChronometer is reassigned, so its seconds come
        // from this new overlay's chronometer.
        showVideoNotification();
        // The remote picture appears only once a connection has set videoStartTime and a track was
        // passed in; otherwise the call layout is shown with placeholder text.
        if ((videoStartTime != 0) && (videoTrack != null)) {
            videoView.setVisibility(View.VISIBLE);
            layoutCall.setVisibility(View.GONE);
        } else {
            windowChronometer.setText("连接中");
            videoView.setVisibility(View.GONE);
            layoutCall.setVisibility(View.VISIBLE);
        }
        // A tap reopens VideoMeetingActivity with isInGroup for group dialogs and
        // VideoCallingActivity otherwise, then drops the notification.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClick) {
                    if ((currentDialog != null) && currentDialog.getType().equals(QBDialogType.GROUP)) {
                        VideoMeetingActivity.start(CallingService.this, isInGroup);
                    } else {
                        VideoCallingActivity.start(CallingService.this);
                    }
                    stopForeground(true);
                }
            }
        });
        // When the track is null nothing is rendered, which matches the hidden video view chosen
        // above.
        fillVideoView(videoView, videoTrack);


        // Window setup is the same as in showCallWindow: type by API level, not focusable,
        // starting at the right edge and half the display height.
        wm = (WindowManager) getApplicationContext().getSystemService("window");
        wmParams = ((MyApplication) getApplication()).getMywmParams();


        /**
         * 如果你的app的targetSDK在26及以上，在Android 8.0(26)及以上设备上无法使用以下系统窗口类型：
         *
         >TYPE_PHONE
         >TYPE_SYSTEM_OVERLAY
         >TYPE_PRIORITY_PHONE
         >TYPE_SYSTEM_DIALOG
         >TYPE_KEYGUARD
         >TYPE_KEYGUARD_DIALOG
         >TYPE_INPUT_METHOD
         >TYPE_INPUT_METHOD_DIALOG
         >TYPE_WALLPAPER
         >TYPE_STATUS_BAR
         >TYPE_SYSTEM_ALERT
         >使用这些常量的代码会抛出WindowManager.BadTokenException.你应该使用新的TYPE_APPLICATION_OVERLAY 常量(如SYSTEM_ALERT_WINDOW)
         */
        if(android.os.Build.VERSION.SDK_INT>=26){//8.0新特性
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;


        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        wmParams.x = width;
        wmParams.y = height / 2;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.format = PixelFormat.RGBA_8888;
        wm.addView(view, wmParams);
        hasWindow = true;

        // Same drag and tap logic as the audio overlay; the tap is judged here before the snap,
        // which does not change the outcome because the snap does not read isClick.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                DisplayMetrics dm = new DisplayMetrics();
                x = event.getRawX();
                y = event.getRawY()-25;
                Log.i("lk", "currPcurrX" + x + "====currY" + y);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        viewStartTime = System.currentTimeMillis();
                        isClick = true;
                        state = MotionEvent.ACTION_DOWN;

                        StartX = x;
                        StartY = y;
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        Log.i("lK", "startPstartX" + mTouchStartX + "====startY" + mTouchStartY);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        state = MotionEvent.ACTION_UP;
                        viewEndTime = System.currentTimeMillis();
                        isClick = isClick && (viewEndTime - viewStartTime < 100);
                        updateEndViewPosition();
                        mTouchStartX = mTouchStartY = 0;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        state = MotionEvent.ACTION_MOVE;
                        isClick = false;
                        updateViewPosition();
                        break;
                    }
                }

                return false;
            }
        });
    }

    /**
     * 退出界面window
     */
    public void removeWindow() {
        // Both conditions must hold, so repeated calls, or a call when no overlay was ever shown,
        // do nothing; foreground state is dropped at the same time.
        if ((view != null) && hasWindow) {
            stopForeground(true);
            wm.removeView(view);
            hasWindow = false;
        }
    }


    /**
     * Moves the track's output to the overlay: the renderer the track currently has is removed
     * first, so the full-screen view stops drawing it, and then a renderer bound to the small
     * surface is added.
     */
    private void fillVideoView(QBRTCSurfaceView videoView, QBRTCVideoTrack videoTrack) {
        if (videoTrack != null) {
            videoTrack.removeRenderer(videoTrack.getRenderer());
            videoTrack.addRenderer(new VideoRenderer(videoView));
            videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            // The picture is scaled to fit without cropping and is mirrored left to right.
            videoView.setMirror(true);
            videoView.requestLayout();
        }
    }

    //更新值
    private void updateViewPosition() {
        // Keeps the finger over the same spot of the view: a finger 30 pixels from the left edge
        // dragged to raw x 500 puts the overlay's left edge at x 470.
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        wm.updateViewLayout(view, wmParams);
    }

    /**
     * Same position math as during the drag, then x snaps to a side: on a 1080-wide display a
     * computed x of 470 is below 540 and becomes 0, while 700 becomes 1080; y keeps the value from
     * the drag.
     */
    private void updateEndViewPosition() {
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        if (wmParams.x < width / 2) {
            wmParams.x = 0;
        } else {
            wmParams.x = width;
        }
        wm.updateViewLayout(view, wmParams);
    }

    /**
     * Switching on creates and acquires a new wake lock that turns the screen on and keeps it
     * bright; switching off releases the stored lock only if there is one.
     */
    private void keepScreenOn(Context context, boolean on) {
        if (on) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes made by the screen show up in
     * the notification intents and the meeting screen start.
     */
    public void saveConnectState(HashMap<String, Boolean> connectState) {
        this.connectState = connectState;
    }

    /**
     * Stores the caller's list itself, and it is handed to AudioMeetingActivity on later starts
     * from the overlay.
     */
    public void saveMessages(ArrayList<String> messages) {
        this.messages = messages;
    }

    /**
     * Holds the video opponents for screens bound to the service; it is null until a screen sets
     * it.
     */
    public ArrayList<QBUser> getVideoOpponents() {
        return videoOpponents;
    }

    public void setVideoOpponents(ArrayList<QBUser> videoOpponents) {
        this.videoOpponents = videoOpponents;
    }

    @Override
    public void onStartConnectToUser(QBRTCSession qbrtcSession, String s) {
        Log.e(TAG, "onStartConnectToUser = " + s);
        // Forwarded only when a call-state callback is registered; without one the event is only
        // logged.
        if (WeMeetingRTCManager.getInstance().getCurrentCallStateCallback() != null) {
            WeMeetingRTCManager.getInstance().getCurrentCallStateCallback().onCallConnecting();
        }
    }

    @Override
    public void onConnectedToUser(final QBRTCSession qbrtcSession, final String s) {
        Log.e(TAG, "onConnectedToUser = " + s);

        // Only the first connection sets the timers, so in a group call later users connecting do
        // not reset the call duration; startTime may already have been set by a start count.
        if (videoStartTime == 0) {
            videoStartTime = SystemClock.elapsedRealtime();
        }

        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        // The call-state callback learns of every connection, not just the first.
        if (WeMeetingRTCManager.getInstance().getCurrentCallStateCallback() != null) {
            WeMeetingRTCManager.getInstance().getCurrentCallStateCallback().onCallStarted();
        }
    }


    @Override
    public void onConnectionClosedForUser(QBRTCSession qbrtcSession, String s) {
        Log.e(TAG, "onConnectionClosedForUser = " + s);
    }

    @Override
    public void onDisconnectedFromUser(QBRTCSession qbrtcSession, String s) {
        Log.e(TAG, "onDisconnectedFromUser = " + s);
        // Forwards the disconnected user id; the service itself keeps running and keeps the
        // overlay.
        if (WeMeetingRTCManager.getInstance().getCurrentCallStateCallback() != null) {
            WeMeetingRTCManager.getInstance().getCurrentCallStateCallback().onDisconnectedFromUser(s);
        }

    }

    @Override
    public void singleSignOn() {
    }

    @Override
    public void onDisconnectedTimeoutFromUser(QBRTCSession qbrtcSession, String s) {

    }

    @Override
    public void onConnectionFailedWithUser(QBRTCSession qbrtcSession, String s) {
        Log.d(TAG, "onConnectionFailedWithUser = " + s);
    }

    @Override
    public void onError(QBRTCSession qbrtcSession, QBRTCException e) {

    }

    @Override
    public void onReceiveNewSessionInfo(QBRTCSession qbrtcSession) {

    }

    @Override
    public void onReceiveNewSession(QBRTCSession qbrtcSession) {
    }

    @Override
    public void onUserNotAnswer(QBRTCSession qbrtcSession, String s) {
        // Only forwards the event; ending the call when nobody answers is left to the registered
        // callback.
        if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
            WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onUserNotAnswer(qbrtcSession, s);
        }
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, String userID, Map<String, String> map) {
        if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
            WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onCallAcceptByUser(session, userID, map);
        }
    }

    @Override
    public void onCallRejectByUser(final QBRTCSession session, final String userID, Map<String, String> map) {

        // The callback is told first, then the service checks whether any opponents are left in
        // the session.
        if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
            WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onCallRejectByUser(session, userID, map);
        }

        // With an empty opponent list the overlay is removed, and the ringtone stopped within that
        // same branch, before the service stops itself once AppUtil confirms it is running.
        if (session.getOpponents().size() < 1) {
            if ((view != null) && hasWindow) {
                wm.removeView(view);
                hasWindow = false;
                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                }
            }

            // The check against AppUtil.isServiceExisted is made under this class's simple name
            // before stopping.
            if (AppUtil.isServiceExisted(this, TAG)) {
                stopSelf();
            }

        }
    }

    @Override
    public void onStartCountFromUser(final QBRTCSession session, final String userID, Map<String, String> map) {
        Log.e(TAG, "receive StartCount = " + userID);
        // Only a start count from another user sets the timer base, and only the first one sets it,
        // because startTime is non-zero afterwards. The timer base is the same elapsedRealtime
        // clock that the Chronometer uses.
        if (!userID.equals(currentUser.getId())) {
            if (startTime == 0) {
                startTime = SystemClock.elapsedRealtime();
            }
            if ((view != null) && hasWindow) {
                windowChronometer.setBase(startTime);
                windowChronometer.start();
            }

            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
            }
        }
        // The callback is looked up when the 2000 ms delay ends, not now, so a screen that
        // registers or unregisters during the delay is taken into account.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
                    Log.e(TAG, "sessionUserCallback onReceiveStartCount = " + userID);
                    WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onReceiveStartCount(session, userID);
                }
            }
        }, 2000);
    }

    @Override
    public void onReceiveBusyFromUser(final QBRTCSession session, final String userID, Map<String, String> map) {
        Log.e(TAG, "Audio onReceiveBusyFromUser = " + userID);
        // Busy is forwarded after 100 ms, whereas the teardown below runs at once, so the service
        // may already be stopping when the callback fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
                    WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onUserBusy(session, userID);
                }
            }
        }, 100);

        // Same teardown as for a reject: overlay and ringtone go only when the session has no
        // opponents left.
        if (session.getOpponents().size() < 1) {

            if ((view != null) && hasWindow) {
                wm.removeView(view);
                hasWindow = false;
                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                }
            }

            if (AppUtil.isServiceExisted(this, TAG)) {
                stopSelf();
            }
        }
    }

    @Override
    public void onReceiveOutTimeFromUser(final QBRTCSession session, final String userID, Map<String, String> map) {
        // Forwards the user's time-out, then uses the same teardown as a reject when no opponents
        // are left in the session.
        if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
            WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onUserOutTime(session, userID);
        }

        if (session.getOpponents().size() < 1) {
            if ((view != null) && hasWindow) {
                wm.removeView(view);
                hasWindow = false;
                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                }
            }
            if (AppUtil.isServiceExisted(this,TAG)) {
                stopSelf();
            }
        }
    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession session, String userID, Map<String, String> userInfo) {
        Log.d(TAG, "HangUp = " + session);
        // Checks the opponent list saved in onCreate, not the live session: a call set up with
        // exactly one opponent ends on any hang-up, while a group call keeps going.
        if (opponentsIdsList.size() == 1) {
            if ((view != null) && hasWindow) {
                wm.removeView(view);
                hasWindow = false;
                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                }
            }

            if (AppUtil.isServiceExisted(this, TAG)) {
                stopSelf();
            }
        }
        Log.e(TAG, "initiator hung up_in the call");
        // Events for a session other than the current one are not forwarded, although the teardown
        // above may already have run for them.
        if (session.equals(getCurrentSession())) {
            // The ringtone is stopped only when the user who hung up is the session's caller.
            if (userID.equals(session.getCallerID())) {
                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                }
                Log.d(TAG, "initiator hung up_in the call");
            }
            if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
                WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onReceiveHangUpFromUser(session, userID);
            }
        }
    }

    @Override
    public void onReceiveInformFromUser(QBRTCSession session, String userID, Map<String, String> userInfo) {
        // Forwarded only for the current session; the ringtone stops because the other side has
        // responded.
        if (session.equals(getCurrentSession())) {
            Log.d(TAG, "Receive Inform From User");

            if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
                WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onReceiveInformFromUser(session, userID);
            }

            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
            }
        }
    }

    @Override
    public void onReceiveJoin(QBRTCSession session, String userID, Map<String, String> userInfo) {
        // A join into the current session is forwarded to the screen and ends the ringtone.
        if (session.equals(getCurrentSession())) {
            Log.d(TAG, "Receive Join From User");

            if (WeMeetingRTCManager.getInstance().getRTCSessionUserCallback() != null) {
                WeMeetingRTCManager.getInstance().getRTCSessionUserCallback().onReceiveJoin(session, userID);
            }

            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
            }
        }

    }

    @Override
    public void onUserNoActions(QBRTCSession qbrtcSession, String s) {

    }

    @Override
    public void onSessionClosed(QBRTCSession qbrtcSession) {

        Log.e(TAG, "Session " + qbrtcSession.getSessionID() + " start stop session");
        // Only the current session's closing stops the service; it first unregisters from the RTC
        // manager so no more events arrive.
        if (qbrtcSession.equals(getCurrentSession())) {
            Log.e(TAG, "Stop session");
            WeMeetingRTCManager.getInstance().releaseCurrentSession(CallingService.this,
                    CallingService.this,
                    CallingService.this,
                    CallingService.this);
            if (AppUtil.isServiceExisted(this, TAG)) {
                stopSelf();
            }
        }
    }

    @Override
    public void onSessionStartClose(QBRTCSession qbrtcSession) {

    }

    @Override
    public void onLocalVideoTrackReceive(final QBRTCSession session, final QBRTCVideoTrack localVideoTrack) {
        // The local track is forwarded after 300 ms, and the callback is looked up when the delay
        // ends; if no screen has registered by then, the track is only logged as missing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeMeetingRTCManager.getInstance().getServiceVideoTracksCallback() != null) {
                    Log.e(TAG, "onLocalVideoTrackReceive");
                    WeMeetingRTCManager.getInstance().getServiceVideoTracksCallback().onLocalVideoTrackReceive(session,
                            localVideoTrack);
                } else {
                    Log.e(TAG, "onLocalVideoTrackReceive====null");
                }
            }
        }, 300);
    }

    @Override
    public void onRemoteVideoTrackReceive(final QBRTCSession session, final QBRTCVideoTrack remoteVideoTrack, final String userId) {
        Log.d(TAG, "onRemoteVideoTrackReceive");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeMeetingRTCManager.getInstance().getServiceVideoTracksCallback() != null) {
                    WeMeetingRTCManager.getInstance().getServiceVideoTracksCallback().onRemoteVideoTrackReceive(session,
                            remoteVideoTrack,
                            userId);
                }

                // Receiving remote video for the current session means the other side is live, so
                // the ringtone is stopped.
                if (session.equals(getCurrentSession()) && ringtonePlayer != null) {
                    ringtonePlayer.stop();
                }
            }
        }, 300);


    }

    @Override
    public void onAuthSuccess() {
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onConnectFailure() {
        // A socket connection failure ends the call: the callback is told first, with a null user
        // id, then the session is hung up, callbacks are unregistered and the service stops.
        if (WeMeetingRTCManager.getInstance().getCurrentCallStateCallback() != null) {
            WeMeetingRTCManager.getInstance().getCurrentCallStateCallback().onConnectionFailedWithUser(null);
        }

        WeMeetingRTCManager.getInstance().hangUpCurrentSession();
        WeMeetingRTCManager.getInstance().releaseCurrentSession(CallingService.this,
                CallingService.this,
                CallingService.this,
                CallingService.this);
        if (AppUtil.isServiceExisted(this, TAG)) {
            stopSelf();
        }
    }

    /**
     * These add and remove methods only pass through to the WeMeetingRTCManager singleton, which
     * the event handlers above query for the current callbacks.
     */
    public void addRTCSessionUserCallback(QBRTCSessionUserCallback sessionUserCallback) {
        WeMeetingRTCManager.getInstance().addRTCSessionUserCallback(sessionUserCallback);
    }


    public void removeRTCSessionUserCallback(QBRTCSessionUserCallback sessionUserCallback) {
        WeMeetingRTCManager.getInstance().removeRTCSessionUserCallback(sessionUserCallback);
    }


    public void addCurrentCallStateCallback(CurrentCallStateCallback currentCallStateCallback) {
        WeMeetingRTCManager.getInstance().addCurrentCallStateCallback(currentCallStateCallback);
    }

    public void removeCurrentCallStateCallback(CurrentCallStateCallback currentCallStateCallback) {
        WeMeetingRTCManager.getInstance().removeCurrentCallStateCallback(currentCallStateCallback);
    }

    public void addServiceVideoTracksCallback(ServiceVideoTracksCallback serviceVideoTracksCallback) {
        WeMeetingRTCManager.getInstance().addServiceVideoTracksCallback(serviceVideoTracksCallback);
    }

    public void removeServiceVideoTracksCallback(ServiceVideoTracksCallback serviceVideoTracksCallback) {
        WeMeetingRTCManager.getInstance().removeServiceVideoTracksCallback(serviceVideoTracksCallback);
    }

    /**
     * Returned from onBind so that bound screens can call the public methods directly, such as
     * showing or removing the overlay and registering callbacks.
     */
    public class MyBinder extends Binder {
        /**
         * Gives the running service instance itself, so calls made by a screen act on this
         * service's fields.
         */
        public CallingService getService() {
            return CallingService.this;
        }
    }

}
