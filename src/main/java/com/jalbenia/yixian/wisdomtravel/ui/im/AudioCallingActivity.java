/*
 * Shows the screen for the audio call held by WebRtcSessionManager and binds to CallingService,
 * which delivers session-user and call-state callbacks here and whose startTime drives the
 * on-screen timer. onCreate binds first, then either finishes when there is no session or runs
 * initFields, initAudioManager, initViews and initButtonsListener in that order, since the views
 * read the opponent list and connectState built before them. Peer events such as busy, timeout, no
 * answer, reject and hang-up end the call when one opponent is left, and otherwise drop that user
 * from opponents, allOpponents and opponentIDs by its index in opponentIDs. Hiding the screen
 * hands the call to the service's window along with each opponent's waiting flag, which
 * start(Context, HashMap) can later pass back in.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.listeners.SignalSendListener;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.ui.activity.CoreBaseActivity;
import com.jalbenia.im.core.utils.PermissionsChecker;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.utils.QbDialogUtils;
import com.jalbenia.im.videochat.webrtc.AppRTCAudioManager;
import com.jalbenia.im.videochat.webrtc.QBRTCSession;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.WebRtcSessionManager;
import com.jalbenia.im.videochat.webrtc.callbacks.CurrentCallStateCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionUserCallback;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.jalbenia.yixian.wisdomtravel.weight.im.CommonDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Audio call screen that receives per-user session events and overall call-state events through
 * CallingService.
 */
@SuppressWarnings("unused")
public class AudioCallingActivity extends CoreBaseActivity implements QBRTCSessionUserCallback,
        CurrentCallStateCallback {

    private static final String TAG = AudioCallingActivity.class.getSimpleName();

    /**
     * Intent extra key for the boolean read in onCreate; when absent, the call is treated as
     * outgoing.
     */
    private static final String IS_INCOMING = "isIncomingCall";
    /**
     * Intent extra key for the serialized user-id to waiting-flag map that initFields reads back.
     */
    private static final String CONNECT_STATE = "connect_state";
    /**
     * True only while the binding from bindService is live; every unbind path checks it and then
     * clears it, so the connection is never unbound twice.
     */
    private boolean isBind = false;
    private AppRTCAudioManager audioManager;
    /**
     * Only null-checked in this class; while it is null, headset changes just update
     * headsetPlugged.
     */
    private OnChangeDynamicToggle onChangeDynamicCallback;
    private ToggleButton audioSwitchToggleButton;
    private boolean isIncomingCall;
    private TextView textWaitingTip;

    /**
     * Set when any session opponent id carries the "phone:" prefix.
     */
    private boolean isIms = false;
    /**
     * Maps each opponent id to its waiting flag; it is filled from the intent on creation and
     * rebuilt from allOpponents before the call moves to the service window.
     */
    private HashMap<String, Boolean> connectState = new HashMap<>();
    private QBUser currentUser;
    private QBUser currentOpponent;
    /**
     * Opponents in display order; index 0 is the user shown on screen, and the list stays
     * index-aligned with opponentIDs.
     */
    private ArrayList<QBUser> opponents;
    /**
     * Synchronized copy of the opponents, used to snapshot waiting flags for the service.
     */
    private List<QBUser> allOpponents;
    private ArrayList<String> opponentIDs;
    private QBRTCSession currentSession;
    private WebRtcSessionManager sessionManager;
    private QbUsersDbManager qbUserDbManager;
    private ToggleButton micToggleVideoCall;
    private ImageView handUpVideoCall, buttonHide;

    private Chronometer timerChronometer;
    private CallingService mService;
    /**
     * Last plug state from the wired-headset listener; while it is true, actionButtonsEnabled
     * leaves the speaker toggle's enabled state alone.
     */
    private boolean headsetPlugged;
    /**
     * Records whether the selected device was the earpiece at the last audio state change, so that
     * device can be restored when a headset is unplugged.
     */
    private boolean previousDeviceEarPiece;
    private LinearLayout ll_noVoice, ll_outVoice;
    private Activity mActivity;
    private PermissionsChecker checker;
    /**
     * Binding completes asynchronously after onCreate returns, so mService stays null until
     * onServiceConnected runs.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CallingService.MyBinder binder = (CallingService.MyBinder) service;
            mService = binder.getService();
            // Registers this activity for session and call-state events; onDestroy removes both
            // registrations.
            mService.addRTCSessionUserCallback(AudioCallingActivity.this);
            mService.addCurrentCallStateCallback(AudioCallingActivity.this);
            // Asks the service to remove its call window, the counterpart of showCallWindow in
            // checkDrawOverlayPermission.
            mService.removeWindow();
            // initViews usually runs before the service connects, so this message re-checks
            // startTime and starts the timer once mService exists.
            Message message = serviceHandler.obtainMessage();
            message.what = 1;
            serviceHandler.sendMessage(message);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * Created while the activity is constructed on the main thread, so it is tied to the main
     * looper and can touch views in handleMessage.
     */
    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A startTime of zero means the call has not started yet. A nonzero value is
                    // used directly as the Chronometer base, so it must be on the elapsedRealtime
                    // clock.
                    if (mService != null && mService.startTime != 0) {
                        timerChronometer.setVisibility(View.VISIBLE);
                        timerChronometer.setBase(mService.startTime);
                        timerChronometer.start();
                        hideWaitingTip();
                    }
                    break;
            }
        }
    };

    /**
     * Opens the call screen with no extras, so the call is treated as outgoing and no connect
     * state is restored.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AudioCallingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context such as the service,
        // and REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Opens the call screen and marks whether the call is incoming, which switches the waiting tip
     * to its connecting text.
     */
    public static void start(Context context, boolean isIncomingCall) {
        Intent intent = new Intent(context, AudioCallingActivity.class);
        intent.putExtra(IS_INCOMING, isIncomingCall);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Reopens the call screen with the per-opponent waiting flags saved when it was hidden.
     */
    public static void start(Context context, HashMap<String, Boolean> connectHashMap) {
        Intent intent = new Intent(context, AudioCallingActivity.class);
        // HashMap is Serializable, so initFields reads the map back with getSerializableExtra.
        intent.putExtra(CONNECT_STATE, connectHashMap);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        Intent service = new Intent(this, CallingService.class);
        // Returns at once; the binding result arrives later in mConnection.
        isBind = bindService(service, mConnection, BIND_AUTO_CREATE);

        setContentView(R.layout.activity_audio_calling);
        StatusBarUtil.setTransparent(this);
        sessionManager = WebRtcSessionManager.getInstance(this);
        currentSession = sessionManager.getCurrentSession();
        isIncomingCall = getIntent().getBooleanExtra(IS_INCOMING, false);

        // Registers on a shared singleton, so onDestroy sets the listener back to null to release
        // this activity.
        WeMeetingRTCManager.getInstance().setSignalSendListener(new SignalSendListener() {
            @Override
            public void onSendFailure() {
                // Skips the dialog once the activity is finishing; runOnUiThread lets the failure
                // callback come from any thread.
                if (!mActivity.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWarningDialog();
                        }
                    });
                }
            }
        });

        // With no current session there is nothing to show, so the screen unbinds and finishes
        // before any view setup runs.
        if (currentSession == null) {
            Log.d(TAG, "currentSession = null onCreate");
            if (isBind) {
                unbindService(mConnection);
                isBind = false;
            }
            // The service binds asynchronously, so it may not be connected yet
            if (mService != null) {
                mService.stopSelf();
            }
            finish();
        } else {
            // initFields must run before initViews, which reads opponents.get(0) and connectState,
            // and initViews must run before initButtonsListener, which uses the views it finds.
            initFields();
            initAudioManager();
            initViews();
            initButtonsListener();
            if (isIncomingCall) {
                textWaitingTip.setText("连接中...");
            }
        }
    }

    /**
     * The dialog has no negative button and cannot be cancelled, so its positive button, which
     * ends the call, is the only way out.
     */
    private void showWarningDialog() {
        CommonDialog commonDialog = new CommonDialog(this, R.layout.change_userinfo_dialog);
        commonDialog.setTitle("您不是对方的好友，不能进行语音通话");
        commonDialog.hideNegativeBtn();
        commonDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hangUpCurrentSession();
            }
        });
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.show();
    }

    /**
     * Closes the audio manager and removes this activity's callbacks from the service before
     * unbinding, so the service keeps no reference to the destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeMeetingRTCManager.getInstance().setSignalSendListener(null);
        if (audioManager != null) {
            audioManager.close();
        }
        if (mService != null) {
            mService.removeRTCSessionUserCallback(this);
            mService.removeCurrentCallStateCallback(this);
        }
        if (isBind) {
            unbindService(mConnection);
            isBind = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void initFields() {

        currentUser = IMManager.getInstance().getCurrentUser();
        Log.i("getCurrentUser", "getCurrentUser-------------------" + currentUser.getFullName());
        qbUserDbManager = QbUsersDbManager.getInstance(this.getApplicationContext());
        // Re-reads the session so the field matches the manager's current session even when this
        // method runs on its own.
        sessionManager = WebRtcSessionManager.getInstance(this);
        currentSession = sessionManager.getCurrentSession();
        initOpponentsList();
        // Sized to the number of opponents and synchronized, since callbacks and the hide path
        // both read it.
        allOpponents = Collections.synchronizedList(new ArrayList<QBUser>(opponents.size()));
        allOpponents.addAll(opponents);

        // Restores waiting flags only when the extra is present; for example, the map {"12": true}
        // marks the opponent with id "12" as waiting, and an opponent missing from the map gets a
        // null flag.
        if (getIntent().getSerializableExtra(CONNECT_STATE) != null) {
            connectState.clear();
            connectState = (HashMap<String, Boolean>) getIntent().getSerializableExtra(CONNECT_STATE);
            for (QBUser temp : allOpponents) {
                if (temp != null)
                    temp.setWaiting(connectState.get(temp.getId()));
            }
        }
    }

    /**
     * Turns the session's opponent ids into users. Each id is looked up directly; if that fails
     * and the id starts with "phone:", the prefix is stripped and the rest is looked up as a phone
     * number, for example "phone:5551234" becomes "5551234". Ids that resolve neither way are
     * dropped.
     */
    private void initOpponentsList() {
        ArrayList<QBUser> qbUsers = new ArrayList<QBUser>();
        for (String userId : currentSession.getOpponents()) {
            if (qbUserDbManager.getUserById(userId) != null) {
                currentOpponent = qbUserDbManager.getUserById(userId);
                qbUsers.add(currentOpponent);
            } else if (userId.startsWith("phone:")) {
                isIms = true;
                String phone = userId.replace("phone:", "");
                if (qbUserDbManager.getUserByPhone(phone) != null) {
                    currentOpponent = qbUserDbManager.getUserByPhone(phone);
                    qbUsers.add(currentOpponent);
                }
            }
        }
        opponents = qbUsers;
        // Passing through a HashSet removes duplicates and lets the caller be added without a
        // second copy, but the resulting order follows the set rather than the session list.
        HashSet<QBUser> opponentsSet = new HashSet<>(opponents);
        opponentsSet.add(qbUserDbManager.getUserById(currentSession.getCallerID()));
        // Drops the null that appears when the caller id has no local user.
        opponentsSet.remove(null);
        opponents = new ArrayList<>(opponentsSet);
        // Removes the signed-in user, so the caller entry remains only when someone else placed
        // the call.
        opponents.remove(currentUser);

        // Built from opponents in the same order, so an index found here can be removed from
        // opponents too.
        opponentIDs = new ArrayList<>();
        for (QBUser temp : opponents) {
            opponentIDs.add(temp.getId());
        }

    }

    /**
     * The first delayed switch is posted before the manager exists. Because create runs
     * synchronously right after, the audioManager field is assigned by the time the 500 ms
     * runnable fires.
     */
    private void initAudioManager() {

        setAudioDeviceDelayed(AppRTCAudioManager.AudioDevice.EARPIECE);
        audioManager = AppRTCAudioManager.create(this, new AppRTCAudioManager.OnAudioManagerStateListener() {
            @Override
            public void onAudioChangedState(AppRTCAudioManager.AudioDevice audioDevice) {
                // Only the earpiece and speakerphone update the flag; other devices, such as a
                // headset, leave the last value in place.
                if (audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.EARPIECE) {
                    previousDeviceEarPiece = true;
                } else if (audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                    previousDeviceEarPiece = false;
                }
            }
        });

        audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        audioManager.setOnWiredHeadsetStateListener(new AppRTCAudioManager.OnWiredHeadsetStateListener() {
            @Override
            public void onWiredHeadsetStateChanged(boolean plugged, boolean hasMicrophone) {
                headsetPlugged = plugged;
                if (onChangeDynamicCallback != null) {
                    // On unplug, routing returns to whichever of earpiece or speaker was last
                    // selected. On plug-in, no device is set here.
                    if (!plugged) {
                        if (previousDeviceEarPiece) {
                            setAudioDeviceDelayed(AppRTCAudioManager.AudioDevice.EARPIECE);
                        } else {
                            setAudioDeviceDelayed(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        }
                    }

                    onChangeDynamicCallback.enableDynamicToggle(plugged, previousDeviceEarPiece);
                }
            }
        });
        audioManager.init();
    }

    /**
     * Posts to a handler on the current thread's looper and switches the device after 500 ms; it
     * reads the audioManager field when it runs, not when it is posted.
     */
    private void setAudioDeviceDelayed(final AppRTCAudioManager.AudioDevice audioDevice) {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        audioManager.setAudioDevice(audioDevice);
                    }
                }, 500);
    }

    private void initViews() {
        textWaitingTip = (TextView) _findViewById(R.id.text_waiting_tip);
        ll_noVoice = (LinearLayout) findViewById(R.id.ll_noVoice);
        ll_outVoice = (LinearLayout) findViewById(R.id.ll_outVoice);
        micToggleVideoCall = (ToggleButton) _findViewById(R.id.toggle_mic);
        handUpVideoCall = (ImageView) _findViewById(R.id.button_hangup_call);
        buttonHide = (ImageView) _findViewById(R.id.button_hide);
        timerChronometer = (Chronometer) _findViewById(R.id.chronometer_timer_audio_call);
        // mService is normally still null here because binding is asynchronous; the message sent
        // from onServiceConnected repeats this check once it connects.
        if (mService != null && mService.startTime != 0) {
            timerChronometer.setVisibility(View.VISIBLE);
            timerChronometer.setBase(mService.startTime);
            timerChronometer.start();
            hideWaitingTip();
        }

        ImageView callerAvatarImageView = (ImageView) _findViewById(R.id.image_caller_avatar);
        TextView textAvatar = (TextView) _findViewById(R.id.default_avatar);
        callerAvatarImageView.setImageResource(R.drawable.icon_dialog_1v1);
        // Shows only the first opponent, so the list must not be empty at this point.
        final QBUser opponent = opponents.get(0);
        TextView callerNameTextView = (TextView) _findViewById(R.id.text_caller_name);
        String name = QbDialogUtils.getUserName(null, opponent);
        callerNameTextView.setText(name);
        // With no avatar URL but a name, a text avatar is shown instead of an image.
        if (TextUtils.isEmpty(opponent.getAvatar()) && !TextUtils.isEmpty(name)) {

            // Text avatar shows the last two characters of the name
            if (name.length() > 2) {
                // Keeps the last two characters; for example, "Alice Smith" becomes "th", while
                // names of two characters or fewer are shown whole.
                name = name.substring(name.length() - 2, name.length());
            }
            Log.i("UiUtils", "UiUtils-------------------" + name);

            textAvatar.setText(name);
            callerAvatarImageView.setVisibility(View.GONE);
            textAvatar.setVisibility(View.VISIBLE);
        } else {
            RequestOptions options = new RequestOptions();
            // The default call icon is shown while the image loads and again if loading fails.
            options.error(R.drawable.icon_dialog_1v1).placeholder(R.drawable.icon_dialog_1v1);
            Glide.with(this).load(opponent.getAvatar()).apply(options).into(callerAvatarImageView);
            callerAvatarImageView.setVisibility(View.VISIBLE);
            textAvatar.setVisibility(View.GONE);
        }
        audioSwitchToggleButton = (ToggleButton) _findViewById(R.id.toggle_speaker);
        audioSwitchToggleButton.setVisibility(View.VISIBLE);
        if (connectState != null && connectState.size() > 0) {
            // Boolean.FALSE.equals treats a missing entry as still waiting; only an explicit false
            // hides the tip and enables the controls.
            if (Boolean.FALSE.equals(connectState.get(opponent.getId()))) {
                hideWaitingTip();
                actionButtonsEnabled(true);
            }
        }

    }

    private void initButtonsListener() {
        audioSwitchToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAudio();
            }
        });

        micToggleVideoCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked mic toggle means muted, so the session audio is disabled while it is
                // checked.
                setAudioEnabled(!isChecked);
            }
        });

        handUpVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the controls first so repeated taps during teardown do nothing. The RTC
                // manager hangs up the call before this screen unbinds and stops the service.
                actionButtonsEnabled(false);
                handUpVideoCall.setEnabled(false);
                handUpVideoCall.setActivated(false);
                WeMeetingRTCManager.getInstance().hangUpCurrentSession();
                hangUpCurrentSession();
                Log.d(TAG, "Call is stopped");
            }
        });

        buttonHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCalling();
            }
        });

    }

    // Moves the call into the service's floating window and closes this screen
    public void checkDrawOverlayPermission() {
        // Does nothing until the service has connected, so the hide button has no effect before
        // binding completes.
        if (mService == null) {
            return;
        }
        mService.showCallWindow();
        // Snapshots each opponent's waiting flag by id so a later start(Context, HashMap) can
        // restore the same connection state.
        connectState.clear();
        for (QBUser temp : allOpponents) {
            connectState.put(temp.getId(), temp.isWaiting());
        }
        mService.saveConnectState(connectState);
        if (isBind) {
            unbindService(mConnection);
            isBind = false;
        }
        finish();
    }

    private void hideCalling() {
        checkDrawOverlayPermission();
    }

    private QBRTCSession getCurrentSession() {
        return currentSession;
    }

    /**
     * Shows the in-call controls and timer and hides the waiting text; it is called once the call
     * is known to be running.
     */
    private void hideWaitingTip() {
        ll_outVoice.setVisibility(View.VISIBLE);
        ll_noVoice.setVisibility(View.VISIBLE);
        timerChronometer.setVisibility(View.VISIBLE);
        textWaitingTip.setVisibility(View.GONE);
    }

    /**
     * Despite its name, true enables and activates the speaker toggle. While a headset is plugged
     * in, only the activated state changes.
     */
    private void actionButtonsEnabled(boolean inability) {

        if (!headsetPlugged) {
            audioSwitchToggleButton.setEnabled(inability);
        }
        audioSwitchToggleButton.setActivated(inability);
    }

    /**
     * Starts the timer from the service's startTime, so the elapsed time carries over when the
     * screen is reopened. It does nothing while startTime is zero.
     */
    private void startTimer() {
        if (mService != null && mService.startTime != 0) {
            timerChronometer.setVisibility(View.VISIBLE);
            timerChronometer.setBase(mService.startTime);
            timerChronometer.start();
        }
    }

    private void stopTimer() {
        if (timerChronometer != null) {
            timerChronometer.stop();
        }
    }

    /**
     * Restarts counting from the current elapsedRealtime, so the timer reads zero again.
     */
    private void resetTimer() {
        if (timerChronometer != null) {
            timerChronometer.setBase(SystemClock.elapsedRealtime());
            timerChronometer.start();
        }
    }

    /**
     * Does nothing when there is no current session. Otherwise it unbinds, stops the service and
     * closes the screen.
     */
    public void hangUpCurrentSession() {

        if (getCurrentSession() != null) {
            if (isBind) {
                unbindService(mConnection);
                isBind = false;
            }
            if (mService != null) {
                mService.stopSelf();
            }
            finish();
        }
    }

    /**
     * Same teardown as hangUpCurrentSession, but without the session check.
     */
    private void endCall() {
        if (isBind) {
            unbindService(mConnection);
            isBind = false;
        }
        mService.stopSelf();
        finish();
    }

    private void setAudioEnabled(boolean isAudioEnabled) {
        if (currentSession != null && currentSession.getMediaStreamManager() != null) {
            currentSession.getMediaStreamManager().setAudioEnabled(isAudioEnabled);
        }
    }

    /**
     * Toggles the route: a wired headset or the earpiece switches to the speakerphone, and any
     * other device, such as the speakerphone, switches to the earpiece.
     */
    private void switchAudio() {
        if (audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.WIRED_HEADSET
                || audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.EARPIECE) {
            audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        } else {
            audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Replaces the session's opponents with a single "phone:"-prefixed entry, the prefix
     * initOpponentsList recognises, and then starts a new call.
     */
    private void changeToIms(QBUser mUser) {
        Log.d(TAG, "changeToIms()");
        currentSession.getOpponents().clear();
        currentSession.getOpponents().add("phone:" + mUser.getPhone());
        WeMeetingRTCManager.getInstance().startCall();
        Toaster.shortToast("您正在使用文旅通电话联系对方");
    }

    /**
     * Offers to continue by phone after an unanswered call; declining either ends the call or
     * drops that user, as the peer callbacks do.
     */
    private void showImsDialog(final QBUser mUser) {
        CommonDialog commonDialog = new CommonDialog(this, R.layout.public_common_dialog);
        TextView textView = (TextView) commonDialog.findViewById(R.id.txt_message);
        textView.setText("对方未接听语音聊天，您可以使用微会仪电话，方便您及时联系对方");
        commonDialog.setPositiveBtnTxt("文旅通电话");
        commonDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeToIms(mUser);
                // The timer restarts from zero because the phone call is a new connection.
                resetTimer();
                dialog.dismiss();
            }
        });
        commonDialog.setNegativeBtnTxt("取消");
        commonDialog.setNegativeBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (opponents.size() == 1) {
                    stopTimer();
                    actionButtonsEnabled(false);
                    hangUpCurrentSession();
                } else {
                    int position = opponentIDs.indexOf(mUser.getId());
                    if (position == -1) {
                        // If the user is not in opponentIDs, this returns before dismiss, so the
                        // dialog stays open.
                        return;
                    }
                    opponents.remove(position);
                    allOpponents.remove(position);
                    opponentIDs.remove(position);
                }
                dialog.dismiss();
            }
        });
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.show();
    }

    @Override
    public void onUserBusy(QBRTCSession session, String userId) {
        Log.e(TAG, "Audio onUserBusy = " + userId);
        final QBUser mUser = qbUserDbManager.getUserById(userId);
        Toast.makeText(mActivity, "对方忙，请稍后发起通讯", Toast.LENGTH_SHORT).show();

        // The call ends when one opponent is left, whoever the busy user is. Otherwise the user's
        // index in opponentIDs is removed from all three lists; for example, with ids ["a","b"]
        // and "b" busy, index 1 is removed. An unknown id gives -1 and changes nothing.
        if (opponents.size() == 1) {
            stopTimer();
            actionButtonsEnabled(false);
            hangUpCurrentSession();
        } else {
            int position = opponentIDs.indexOf(userId);
            if (position == -1) {
                return;
            }

            opponents.remove(position);
            allOpponents.remove(position);
            opponentIDs.remove(position);
        }
    }

    @Override
    public void onUserOutTime(QBRTCSession session, String userId) {
        Log.e(TAG, "Audio onUserOutTime = " + userId);
        final QBUser mUser = qbUserDbManager.getUserById(userId);
        Toast.makeText(mActivity, "对方正忙，请稍后发起通讯", Toast.LENGTH_SHORT).show();
        // Same rule as a busy user: end the call when one opponent is left, otherwise drop this
        // user by index.
        if (opponents.size() == 1) {
            stopTimer();
            actionButtonsEnabled(false);
            hangUpCurrentSession();
        } else {
            int position = opponentIDs.indexOf(userId);
            if (position == -1) {
                return;
            }
            opponents.remove(position);
            allOpponents.remove(position);
            opponentIDs.remove(position);
        }

    }

    @Override
    public void onReceiveStartCount(QBRTCSession session, String userId) {
        // The counting signal marks the call as running, so the tip is hidden, the timer starts
        // and the controls are enabled.
        Log.e(TAG, "Audio onReceiveStartCount = " + userId);
        hideWaitingTip();
        startTimer();
        actionButtonsEnabled(true);
    }

    @Override
    public void onUserNotAnswer(QBRTCSession session, String userId) {
        Log.e(TAG, "Audio callNotAnswer = " + userId);
        QBUser mUser = qbUserDbManager.getUserById(userId);
        Toast.makeText(mActivity, getString(R.string.text_status_no_answer, QbDialogUtils.getUserName(null, mUser)), Toast.LENGTH_SHORT).show();
        // Names the user in the no-answer toast, then either ends the call or drops that user by
        // index.
        if (opponents.size() == 1) {
            stopTimer();
            actionButtonsEnabled(false);
            hangUpCurrentSession();
        } else {
            int position = opponentIDs.indexOf(userId);
            if (position == -1) {
                return;
            }

            opponents.remove(position);
            allOpponents.remove(position);
            opponentIDs.remove(position);
        }
    }

    @Override
    public void onCallRejectByUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
        Log.e(TAG, "Audio callReject = " + userId);
        QBUser mUser = qbUserDbManager.getUserById(userId);
        Toast.makeText(mActivity, "对方正忙，请稍后发起通讯", Toast.LENGTH_SHORT).show();

        // Uses endCall rather than hangUpCurrentSession, so teardown does not depend on the
        // session field.
        if (opponents.size() == 1) {
            stopTimer();
            actionButtonsEnabled(false);
            endCall();
        } else {
            int position = opponentIDs.indexOf(userId);
            if (position == -1) {
                return;
            }

            opponents.remove(position);
            allOpponents.remove(position);
            opponentIDs.remove(position);
        }
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, String userId,
                                   Map<String, String> userInfo) {
        Log.e(TAG, "Audio callAccept userId = " + userId);
        Log.e(TAG, "Audio callAccept session = " + session);
        // For every accepting user except the literal id "kurento", the waiting tip changes to its
        // connecting text.
        if (!userId.equals("kurento")) {
            textWaitingTip.setText("连接中...");
        }
    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession session, String userId) {
        Log.e(TAG, "Audio HangUp = " + userId);
        QBUser mUser = qbUserDbManager.getUserById(userId);
        Toast.makeText(mActivity, getString(R.string.text_status_hang_up, QbDialogUtils.getUserName(null, mUser)), Toast.LENGTH_SHORT).show();
        // A remote hang-up ends the call when one opponent is left; otherwise only that user is
        // removed.
        if (opponents.size() == 1) {
            stopTimer();
            actionButtonsEnabled(false);
            hangUpCurrentSession();
        } else {
            int position = opponentIDs.indexOf(userId);
            if (position == -1) {
                return;
            }

            opponents.remove(position);
            allOpponents.remove(position);
            opponentIDs.remove(position);
        }
    }

    @Override
    public void onReceiveInformFromUser(QBRTCSession session, String userId) {
        Log.e(TAG, "Audio InviteInform userId = " + userId);
        Log.e(TAG, "Audio InviteInform session = " + session);
        // Appends only ids not already present; for example, with existing ids ["a"] and new ids
        // ["a","c"], only "c" is added to all three lists.
        if (session.getNewOpponents().size() != 0) {
            ArrayList<String> newOpponentIDs = new ArrayList<>();
            for (String temp : session.getNewOpponents()) {
                if (!opponentIDs.contains(temp))
                    newOpponentIDs.add(temp);
            }
            ArrayList<QBUser> newOpponents = qbUserDbManager.getUsersByIds(newOpponentIDs);
            opponents.addAll(newOpponents);
            allOpponents.addAll(newOpponents);
            opponentIDs.addAll(newOpponentIDs);
        }
    }

    @Override
    public void onReceiveJoin(QBRTCSession session, String userId) {
    }

    @Override
    public void onCallConnecting() {
    }

    @Override
    public void onCallStarted() {
        // Same steps as onReceiveStartCount: once the call is running, the timer is shown and the
        // controls are enabled.
        hideWaitingTip();
        startTimer();
        actionButtonsEnabled(true);
    }

    @Override
    public void onCallStopped() {
    }

    @Override
    public void onDisconnectedFromUser(final String userId) {
        Log.d(TAG, "onDisconnectedFromUser = " + userId);
        // Only a toast is shown; the call keeps running after a disconnect.
        Toaster.shortToast("当前通话质量不佳");
    }

    @Override
    public void onConnectionFailedWithUser(String userId) {
        Log.d(TAG, "onConnectionFailedWithUser = " + userId);
        // A failed connection stops the timer, disables the controls and tears the call down.
        Toaster.shortToast("网络连接不稳定，通话已关闭");
        stopTimer();
        actionButtonsEnabled(false);
        hangUpCurrentSession();
    }

    @Override
    public void onOpponentsListUpdated(ArrayList<QBUser> newUsers) {
    }

    // Back, home and menu keys are swallowed while the call screen is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback for headset changes, given the plug state and whether the earpiece was the last
     * device selected.
     */
    public interface OnChangeDynamicToggle {

        void enableDynamicToggle(boolean plugged, boolean previousDeviceEarPiece);
    }
}
