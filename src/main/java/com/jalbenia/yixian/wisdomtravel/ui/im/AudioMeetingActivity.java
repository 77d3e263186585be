/*
 * Runs the in-call screen of a multi-party audio meeting. It reads the current session from
 * WebRtcSessionManager and resolves each opponent id to a QBUser, either from the local user
 * database or as a phone placeholder for ids prefixed "phone:". The participants appear in a
 * four-column grid above a running log of meeting messages, and audio is routed through
 * AppRTCAudioManager. The activity binds CallingService, which holds the call start time and feeds
 * session events back through the callback methods; those events add or remove people in three
 * parallel lists and end the call when too few remain. Hiding the screen hands the waiting flags
 * and message log to the service, and start() later reopens the activity with that state.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.listeners.SignalSendListener;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.ui.activity.CoreBaseActivity;
import com.jalbenia.im.core.utils.PermissionsChecker;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;
import com.jalbenia.im.dialog.utils.QbDialogUtils;
import com.jalbenia.im.videochat.webrtc.AppRTCAudioManager;
import com.jalbenia.im.videochat.webrtc.QBRTCSession;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.WebRtcSessionManager;
import com.jalbenia.im.videochat.webrtc.callbacks.CurrentCallStateCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionUserCallback;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.AudioOpponentsAdapter;
import com.jalbenia.yixian.wisdomtravel.adapter.im.MeetingMessageAdapter;
import com.jalbenia.yixian.wisdomtravel.adapter.im.OuttimeOpponentsAdapter;
import com.jalbenia.yixian.wisdomtravel.app.MyApplication;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.jalbenia.yixian.wisdomtravel.weight.im.CommonDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The activity is registered with the bound service as both the session-user and the call-state
 * callback, so the overridden methods below run on session events while it is bound.
 */
public class AudioMeetingActivity extends CoreBaseActivity implements QBRTCSessionUserCallback,CurrentCallStateCallback{

    private static final String TAG = AudioMeetingActivity.class.getSimpleName();
    private AppRTCAudioManager audioManager;
    private View layoutHangup;
    private View layoutSpeaker;
    private View layoutMic;
    private ToggleButton buttonMic;
    private ToggleButton buttonSpeaker;
    private ImageView buttonHide;
    private RecyclerView listOpponents;
    private AudioOpponentsAdapter opponentsAdapter;
    private QBRTCSession currentSession;
    private QBChatDialog qbChatDialog;
    /**
     * Participants in session order after de-duplication. The removal handlers find a user's index
     * in opponentIDs and remove that same index here and in allOpponents, so all three lists must
     * hold the same users in the same order.
     */
    private ArrayList<QBUser> opponents;
    /**
     * A synchronized copy of opponents that backs the grid adapter, so removing from it changes
     * what the grid shows.
     */
    private List<QBUser> allOpponents;
    /**
     * Call ids parallel to opponents: "phone:" plus the phone number for phone-call users, the
     * plain user id otherwise. Session events are matched against these strings.
     */
    private ArrayList<String> opponentIDs;
    /**
     * Maps user id to that user's waiting flag. It is filled from the launch intent on reopen and
     * rebuilt from allOpponents just before the screen hides.
     */
    private HashMap<String,Boolean> connectState=new HashMap<>();
    /**
     * Users collected by showImsDialog. The dialog's grid adapter reads this same list, so
     * appending to it and notifying the adapter shows the new user.
     */
    private List<QBUser> outTimeUsers = new ArrayList<>();
    /**
     * Message log restored from the launch intent. The same list is handed to
     * MeetingMessageAdapter.
     */
    private ArrayList<String> meetingMessages=new ArrayList<>();
    private Chronometer timerChronometer;
    private ListView listMeetingMessage;
    private QBUser caller;
    private QBUser currentUser;
    private PermissionsChecker checker;
    /**
     * Latest wired-headset state from the audio manager. While it is true, actionButtonsEnabled
     * leaves the speaker layout's enabled state unchanged.
     */
    private boolean headsetPlugged;
    /**
     * Records whether the last route chosen was the earpiece, so unplugging a headset returns to
     * that route instead of the speaker.
     */
    private boolean previousDeviceEarPiece;
    private QbUsersDbManager qbUserDbManager;
    private WebRtcSessionManager sessionManager;
    private QbDialogDbManager qbDialogDbManager;
    private OnChangeDynamicToggle onChangeDynamicCallback;
    private CommonDialog outTimeDialog;
    private OuttimeOpponentsAdapter outTimeAdapter;
    /**
     * Request code for the system overlay-permission screen; its result is handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CHECK_PERMISSION = 1001;
    /**
     * Request code shared by both member-selection screens; the result is merged into the
     * participant lists in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_PEOPLE = 1101;
    private static final String CONNECT_STATE = "connect_state";
    private static final String CONNECT_MESSAGE = "connect_message";
    private CallingService mService;
    /**
     * Tracks whether bindService succeeded and unbind has not yet run. Each unbind site checks it
     * first, because unbinding a connection that is not bound throws.
     */
    private boolean isBind = false;
    private Activity mActivity;
    private MeetingMessageAdapter meetingMessageAdapter;

    /**
     * Reopens the meeting screen with saved per-user waiting flags and messages, which initFields
     * reads back. FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as a service start it,
     * and FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a
     * second one.
     */
    public static void start(Context context, HashMap<String,Boolean> connectHashMap,ArrayList<String> messages) {
        Intent intent = new Intent(context, AudioMeetingActivity.class);
        intent.putExtra(CONNECT_STATE, connectHashMap);
        intent.putStringArrayListExtra(CONNECT_MESSAGE,messages);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Accept == onCreate");
        mActivity=this;
        // Bind the calling service
        Intent service=new Intent(this,CallingService.class);
        // The flag value 1 equals Context.BIND_AUTO_CREATE, so the service is created if it is not
        // running. The connection completes asynchronously in mConnection, not during this call.
        isBind=bindService(service,mConnection,1);
        setContentView(R.layout.activity_audio_meeting);
        sessionManager = WebRtcSessionManager.getInstance(this);
        currentSession = sessionManager.getCurrentSession();

        // Listens for invite broadcasts carrying a JSON list of new participant ids; mReceiver
        // merges them into the grid.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalbenia.action.InviteUser");
        this.registerReceiver(mReceiver, intentFilter);
        // When the meeting manager reports a failed signal send, the warning dialog is shown on
        // the UI thread, but only while this activity still exists and is not finishing.
        WeMeetingRTCManager.getInstance().setSignalSendListener(new SignalSendListener() {
            @Override
            public void onSendFailure() {
                if(mActivity != null && !mActivity.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWarningDialog();
                        }
                    });
                }
            }
        });

        // Without an active session there is nothing to display, so the activity releases its
        // binding and closes before any fields or views are initialised. Every later method
        // assumes currentSession is non-null.
        if (currentSession == null) {
            Log.d(TAG, "currentSession = null onCreate");
            if(isBind) {
                unbindService(mConnection);
                isBind=false;
            }
            // the service is not connected yet while onCreate runs
            if (mService != null) {
                mService.stopSelf();
            }
            finish();
        } else {
            // Order matters: initFields builds opponentsAdapter and the lists that initViews
            // attaches to the grid, and initButtonsListener uses the views found by initViews.
            initFields();
            initAudioManager();
            initViews();
            initButtonsListener();
        }
    }

    /**
     * Releases the audio manager, detaches this activity from the service's callback lists so the
     * service stops calling into a destroyed screen, and unregisters the invite receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (audioManager != null) {
            audioManager.close();
        }
        if (mService != null) {
            mService.removeRTCSessionUserCallback(this);
            mService.removeCurrentCallStateCallback(this);
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Shows a non-cancelable dialog with only a positive button, which ends the session through
     * hangUpCurrentSession. Back presses and outside taps cannot dismiss it.
     */
    private void showWarningDialog(){
        CommonDialog commonDialog = new CommonDialog(this, R.layout.change_userinfo_dialog);
        commonDialog.setTitle("您已被移出群聊，不能发起语音会议");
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
     * Loads the caller, the chat dialog and the participant lists for the current session. When
     * the screen is reopened through start(), it restores each user's waiting flag from the saved
     * map; users missing from the map keep the flag they were loaded with.
     */
    private void initFields() {
        currentUser = IMManager.getCurrentUser();
        qbUserDbManager = QbUsersDbManager.getInstance(getApplicationContext());
        sessionManager = WebRtcSessionManager.getInstance(this);
        currentSession = sessionManager.getCurrentSession();
        caller=qbUserDbManager.getUserById(currentSession.getCallerID());
        qbChatDialog = QbDialogDbManager.getInstance(getApplicationContext()).getDialogById(currentSession.getDialogID());
        initOpponentsList();
        // The capacity argument only pre-sizes the list; addAll on the next line fills it.
        allOpponents=Collections.synchronizedList(new ArrayList<QBUser>(opponents.size()));
        allOpponents.addAll(opponents);

        if (getIntent().getSerializableExtra(CONNECT_STATE)!=null){
            connectState.clear();
            // The intent's map replaces the field, so the clear() above only empties the old,
            // default map.
            connectState= (HashMap<String, Boolean>) getIntent().getSerializableExtra(CONNECT_STATE);
            for (QBUser temp:allOpponents){
                if (temp!=null) {
                    if (connectState.get(temp.getId())!=null) {
                        temp.setWaiting(connectState.get(temp.getId()));
                    }
                }
            }
            // Saved messages are restored only when a connect-state map was also passed, as
            // start() always does.
            if (getIntent().getStringArrayListExtra(CONNECT_MESSAGE)!=null) {
                meetingMessages.addAll(getIntent().getStringArrayListExtra(CONNECT_MESSAGE));
            }
        }
        opponentsAdapter = new AudioOpponentsAdapter(this,qbChatDialog ,allOpponents,currentSession.getCallerID());
    }

    /**
     * Resolves every id in the session's opponent list to a QBUser. A known id returns the stored
     * user. A "phone:" id becomes the stored user with that phone, marked as a phone-call user, or
     * else a new placeholder whose id is the full "phone:..." string. Any other unknown id is
     * skipped.
     */
    private void initOpponentsList() {
        ArrayList<QBUser> qbUsers=new ArrayList<>();
        for(String userId : currentSession.getAllOpponents()) {
            if (qbUserDbManager.getUserById(userId)!=null) {
                QBUser currentOpponent=qbUserDbManager.getUserById(userId);
                qbUsers.add(currentOpponent);
            }
            else {
                if (userId.startsWith("phone:")) {
                    String phone=userId.replace("phone:","");
                    if (qbUserDbManager.getUserByPhone(phone)!=null) {
                        QBUser currentOpponent=qbUserDbManager.getUserByPhone(phone);
                        currentOpponent.setIms(true);
                        qbUsers.add(currentOpponent);
                    }
                    else {
                        QBUser temp=new QBUser();
                        temp.setIms(true);
                        temp.setPhone(phone);
                        temp.setId(userId);
                        qbUsers.add(temp);
                    }
                }
            }
        }
        opponents=qbUsers;
        // Passing through a HashSet removes duplicate users, using QBUser's equals and hashCode,
        // but loses the original order. opponentIDs is therefore rebuilt from the de-duplicated
        // list so that indexes stay aligned.
        HashSet<QBUser> opponentsSet=new HashSet<>(opponents);
        opponents=new ArrayList<>(opponentsSet);
        opponentIDs=new ArrayList<>();
        // Example: a phone-call user with phone 123 yields the id "phone:123", and a normal user
        // yields getId(). These are the forms the session events report.
        for (QBUser temp:opponents) {
            if (temp.isIms()){
                opponentIDs.add("phone:"+temp.getPhone());
            }
            else {
                opponentIDs.add(temp.getId());
            }
        }
    }

    /**
     * Sets up audio routing. The first call posts a switch to the earpiece 500 ms later; it runs
     * on the UI thread after create, setDefaultAudioDevice and init here have returned, so it
     * overrides the speaker default set below.
     */
    private void initAudioManager() {
        setAudioDeviceDelayed(AppRTCAudioManager.AudioDevice.EARPIECE);
        audioManager = AppRTCAudioManager.create(this, new AppRTCAudioManager.OnAudioManagerStateListener() {
            // This method will be called each time the audio state (number and
            // type of devices) has been changed.
            @Override
            public void onAudioChangedState(AppRTCAudioManager.AudioDevice audioDevice) {
                // The state listener only records whether the earpiece or the speaker is now
                // selected. Any other device, such as a headset, leaves the previous value in
                // place.
                if (audioManager.getSelectedAudioDevice()
                        == AppRTCAudioManager.AudioDevice.EARPIECE) {
                    previousDeviceEarPiece = true;
                } else if (audioManager.getSelectedAudioDevice()
                        == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                    previousDeviceEarPiece = false;
                }
            }
        });

        audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);

        audioManager.setOnWiredHeadsetStateListener(new AppRTCAudioManager.OnWiredHeadsetStateListener() {
            @Override
            public void onWiredHeadsetStateChanged(boolean plugged, boolean hasMicrophone) {
                headsetPlugged = plugged;
                // Routing is restored and the toggle is notified only when an
                // OnChangeDynamicToggle has been set. Unplugging returns to the earpiece if that
                // was the last route and to the speaker otherwise; plugging in changes nothing
                // here.
                if (onChangeDynamicCallback != null) {
                    if (plugged == false) {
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
     * Sets the audio route after a 500 ms delay, using a Handler created on the calling thread's
     * looper; here that is the main thread. audioManager is read when the runnable runs, not when
     * it is posted.
     */
    private void setAudioDeviceDelayed(final AppRTCAudioManager.AudioDevice audioDevice) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                audioManager.setAudioDevice(audioDevice);
            }
        }, 500);
    }

    /**
     * Wires the message list, the participant grid and its invite button, the call timer and the
     * caller's name and avatar. The avatar starts as a local drawable, and Glide replaces it with
     * the caller's image or keeps that drawable on failure.
     */
    private void initViews() {
        layoutHangup = _findViewById(R.id.layout_hangup_call);
        layoutSpeaker = _findViewById(R.id.layout_speaker);
        layoutMic = _findViewById(R.id.layout_mic);
        buttonSpeaker = _findViewById(R.id.toggle_speaker);
        buttonMic = _findViewById(R.id.toggle_mic);
        buttonHide = _findViewById(R.id.button_hide);
        listMeetingMessage = _findViewById(R.id.list_meeting_message);
        meetingMessageAdapter =new MeetingMessageAdapter(this, meetingMessages);
        listMeetingMessage.setAdapter(meetingMessageAdapter);

        listOpponents = _findViewById(R.id.list_opponents);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        listOpponents.setHasFixedSize(true);
        // Each grid cell gets the same padding on all four sides; see DividerItemDecoration for
        // the resulting spacing.
        listOpponents.addItemDecoration(new DividerItemDecoration(this, R.dimen.dp_10));
        listOpponents.setLayoutManager(layoutManager);
        listOpponents.setAdapter(opponentsAdapter);
        opponentsAdapter.setOnInviteClickListener(new AudioOpponentsAdapter.OnInviteClickListener() {
            @Override
            public void onInviteClick() {
                // Non-group dialogs open the invite picker seeded with the current QBUser list.
                // Group dialogs open the member picker seeded with opponentIDs and the dialog
                // reloaded from the database. Both return under REQUEST_CODE_SELECT_PEOPLE.
                if (!qbChatDialog.getType().equals(QBDialogType.GROUP)) {
                    Log.e(TAG,"SelectInviteToMeetingActivity.startForResult");
                    SelectInviteToMeetingActivity.startForResult(AudioMeetingActivity.this, REQUEST_CODE_SELECT_PEOPLE,
                            false, opponents, currentSession.getDialog());
                } else {
                    Log.e(TAG,"SelectDialogMemberActivity.startForResult");
                    SelectDialogMemberActivity.startForResult(AudioMeetingActivity.this,REQUEST_CODE_SELECT_PEOPLE
                            , false,opponentIDs, QbDialogDbManager.getInstance(getApplicationContext())
                                    .getDialogById(currentSession.getDialogID()));
                }
            }
        });

        timerChronometer = _findViewById(R.id.chronometer_timer_audio_call);
        // Usually does nothing here, because the service binding has not completed yet; the
        // serviceHandler message repeats the call once it has.
        startTimer();

        ImageView callerAvatarImageView = _findViewById(R.id.image_caller_avatar);
        callerAvatarImageView.setImageResource(R.drawable.icon_dialog_1v1);
        TextView callerNameTextView = _findViewById(R.id.text_caller_name);
        String name = QbDialogUtils.getUserName(qbChatDialog,caller);
        callerNameTextView.setText("发起人："+name);
        RequestOptions options=new RequestOptions();
        options.error(R.drawable.icon_dialog_1v1);
        options.placeholder(R.drawable.icon_dialog_1v1);
        Glide.with(this)
                .load(caller.getAvatar())
                .apply(options)
                .into(callerAvatarImageView);
        callerAvatarImageView.setVisibility(View.VISIBLE);
    }

    private void initButtonsListener() {
        buttonSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAudio();
            }
        });

        // A checked mic toggle means muted, so the local audio track is disabled when isChecked is
        // true.
        buttonMic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAudioEnabled(!isChecked);
            }
        });

        // Hang-up first disables the buttons so repeated taps do nothing. It then removes the
        // current user from the session's online list and decides whether to leave quietly or end
        // the meeting.
        layoutHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButtonsEnabled(false);

                layoutHangup.setEnabled(false);
                layoutHangup.setActivated(false);
                if (getCurrentSession() != null
                        && getCurrentSession().getOnlineOpponents() != null) {
                    getCurrentSession().getOnlineOpponents().remove(IMManager.getCurrentUser().getId());
                }
                // Example: online {A, B, me} leaves {A, B} after removing me; two remain, so only
                // this user leaves and the meeting goes on. Online {A, me} leaves {A}, so the
                // whole session is hung up. Either way this screen then unbinds, stops the service
                // and finishes.
                if (getCurrentSession() != null
                        && getCurrentSession().getOnlineOpponents() != null
                        && getCurrentSession().getOnlineOpponents().size()>=2){
                    WeMeetingRTCManager.getInstance().hangUpYourSelf();
                }else{
                    WeMeetingRTCManager.getInstance().hangUpCurrentSession();
                }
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

    /**
     * Hiding the call needs the overlay permission on Android 6.0 and later. If it is missing, the
     * system settings screen opens and onActivityResult finishes the job. Otherwise, and on older
     * versions, the service shows its floating call window and stores the waiting flags and
     * messages, and the activity unbinds without stopping the service, so the call continues.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_CHECK_PERMISSION);
            } else {
                mService.showCallWindow();
                connectState.clear();
                for (QBUser temp:allOpponents){
                    // Every participant's waiting flag is saved under the user's id; initFields
                    // reads these back when start() reopens the screen.
                    connectState.put(temp.getId(),temp.isWaiting());
                }
                mService.saveConnectState(connectState);
                mService.saveMessages(meetingMessageAdapter.getMessages());
                if(isBind) {
                    unbindService(mConnection);
                    isBind=false;
                }
                finish();
            }
        } else {
            mService.showCallWindow();
            connectState.clear();
            for (QBUser temp:allOpponents){
                connectState.put(temp.getId(),temp.isWaiting());
            }
            mService.saveConnectState(connectState);
            mService.saveMessages(meetingMessageAdapter.getMessages());
            if(isBind) {
                unbindService(mConnection);
                isBind=false;
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the overlay settings repeats the hide steps only if the permission was
        // granted; otherwise the call screen stays open.
        if (requestCode == REQUEST_CODE_CHECK_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                mService.showCallWindow();
                connectState.clear();
                for (QBUser temp:allOpponents){
                    connectState.put(temp.getId(),temp.isWaiting());
                }
                mService.saveConnectState(connectState);
                mService.saveMessages(meetingMessageAdapter.getMessages());
                if (isBind) {
                    unbindService(mConnection);
                    isBind=false;
                }
                finish();
            }
        }
        // Merges the picker's selection into the meeting. The chat dialog's members are updated
        // only when the selection adds someone to it. Users already in the meeting, plus the
        // current user, are then filtered out, and the rest get a call id, are resolved to QBUser
        // objects like initOpponentsList does, are appended to all three lists and are invited.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_PEOPLE) {
            Log.e("inviteToMeeting","====onActivityResult");
            ArrayList<QBUser> selectedUsers = (ArrayList<QBUser>) data.getSerializableExtra("qb_users");
            List<QBUser> addedUsers = QbDialogUtils.getAddedUsers(qbChatDialog,selectedUsers);
            if (!addedUsers.isEmpty()) {
                Log.d("inviteToMeeting", selectedUsers.toString());
                updateDialog(selectedUsers);
            }
            // The lookup map is keyed by getId(). For phone placeholders that is the "phone:..."
            // string, so a selected placeholder matches an existing one with the same phone.
            HashMap<String, QBUser> map = new HashMap<>();
            for (QBUser tempUser:allOpponents){
                map.put(tempUser.getId(),tempUser);
            }
            map.put(IMManager.getCurrentUser().getId(),IMManager.getCurrentUser());

            List<String> addOpponentIDs = new ArrayList<>();
            for (QBUser temp:selectedUsers){
                if (map.get(temp.getId())==null){
                    if (temp.isIms()) {
                        addOpponentIDs.add("phone:"+temp.getPhone());
                    }
                    else {
                        addOpponentIDs.add(temp.getId());
                    }
                }
            }

            ArrayList<QBUser> addOpponents=new ArrayList<>();
            for(String userId : addOpponentIDs) {
                if (qbUserDbManager.getUserById(userId)!=null) {
                    addOpponents.add(qbUserDbManager.getUserById(userId));
                }
                else {
                    if (userId.startsWith("phone:")) {
                        String phone=userId.replace("phone:","");
                        if (qbUserDbManager.getUserByPhone(phone)!=null) {
                            QBUser tempUser=qbUserDbManager.getUserByPhone(phone);
                            tempUser.setIms(true);
                            addOpponents.add(tempUser);
                        }
                        else {
                            QBUser temp=new QBUser();
                            temp.setIms(true);
                            temp.setPhone(phone);
                            temp.setId(userId);
                            addOpponents.add(temp);
                        }
                    }
                }
            }

            opponents.addAll(addOpponents);
            allOpponents.addAll(addOpponents);
            opponentIDs.addAll(addOpponentIDs);
            opponentsAdapter.notifyDataSetChanged();
            Log.d("----99addOpponentIDs",addOpponentIDs.toString());
            WeMeetingRTCManager.getInstance().inviteUser(addOpponentIDs);
            Log.d("----99opponentIDs",opponentIDs.toString());
            Log.d("----99allOpponents",allOpponents.toString());
        }
    }

    /**
     * Updates the chat dialog's members on the server. The local copy's name is cleared before the
     * update is sent. On success the returned dialog replaces qbChatDialog and its occupant ids
     * are written to the local database. On failure a toast shows the message, and error code
     * 10004 also logs the user out.
     */
    private void updateDialog(ArrayList<QBUser> selectedUsers) {
        QBChatDialog dialog=qbChatDialog;
        dialog.setName(null);
        WeMeetingDialogManager.getInstance().updateDialogUsers(dialog, selectedUsers, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle bundle) {
                Log.d("inviteToMeeting","update Dialog success");
                qbChatDialog=dialog;
                QbDialogDbManager.getInstance(getApplicationContext()).updateDialogOccupantsIds(dialog.getDialogId(),dialog.getOccupantsIds().toString());
            }

            @Override
            public void onError(QBResponseException e, Bundle bundle) {
                if (e.getErrorCode() == 10004) {
                    UserManager.logout(MyApplication.getInstance(), TAG);
                }
                Toaster.shortToast(e.getMessage());
            }
        });
    }


    private void hideCalling(){
        checkDrawOverlayPermission();
        Log.d(TAG, "hide click");
    }

    private QBRTCSession getCurrentSession() {
        return currentSession;
    }

    /**
     * Passing true enables and activates the speaker layout, and false disables and deactivates
     * it. The enabled state is left untouched while a wired headset is plugged in, but the
     * activated state always follows the argument.
     */
    private void actionButtonsEnabled(boolean inability) {
        if (!headsetPlugged) {
            layoutSpeaker.setEnabled(inability);
        }
        layoutSpeaker.setActivated(inability);
    }

    /**
     * Starts the chronometer from the service's stored start time, so the call length keeps
     * counting across hide and reopen. It does nothing until the service is bound and has a
     * non-zero start time.
     */
    private void startTimer() {
        if(mService!=null && mService.startTime!=0) {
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
     * On connect, keeps the service reference, registers this activity for session and call-state
     * callbacks, and removes the service's floating window, since the full screen is visible
     * again.
     */
    private ServiceConnection mConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.d(TAG, "onServiceConnected");
            CallingService.MyBinder binder=(CallingService.MyBinder) service;
            mService=binder.getService();
            mService.addRTCSessionUserCallback(AudioMeetingActivity.this);
            mService.addCurrentCallStateCallback(AudioMeetingActivity.this);
            mService.removeWindow();
            // The timer start is sent as a message rather than called directly, so it runs on a
            // later pass of the main loop, after this callback has returned.
            Message message = serviceHandler.obtainMessage();
            message.what = 1;
            serviceHandler.sendMessage(message);
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Ends this screen's part in the call: it unbinds, stops the service and finishes. It does
     * nothing when there is no current session.
     */
    public void hangUpCurrentSession() {
        if (getCurrentSession() != null) {
            Log.e("hangUpCurrentSession===","do this ==== getCurrentSession() != null");
            if (isBind) {
                unbindService(mConnection);
                isBind=false;
            }
            mService.stopSelf();
            finish();
        }
    }

    private void setAudioEnabled(boolean isAudioEnabled) {
        if (currentSession != null && currentSession.getMediaStreamManager() != null) {
            currentSession.getMediaStreamManager().setAudioEnabled(isAudioEnabled);
        }
    }

    /**
     * Cycles the route: from a wired headset or the earpiece it goes to the speaker, and from
     * anything else to the earpiece.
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
     * Invites each chosen user again as a phone call by sending "phone:" plus that user's phone,
     * then shows a toast.
     */
    private void changeToIms(List<QBUser> outTimeUsers){
        Log.d(TAG,"changeToIms()");
        List<String> addOpponentIDs = new ArrayList<>();
        for (QBUser temp:outTimeUsers){
            addOpponentIDs.add("phone:"+temp.getPhone());
        }
        WeMeetingRTCManager.getInstance().inviteUser(addOpponentIDs);

        Toaster.shortToast("您正在使用文旅通电话联系他人");
    }

    /**
     * Adds a timed-out user to a shared dialog offering a phone call. The dialog and its listeners
     * are created once, on the first call, so imsUsers from that first call is the selection list
     * for every later call; later calls only append to outTimeUsers and refresh the grid if the
     * dialog is already open.
     */
    private void showImsDialog(final QBUser mUser){

        outTimeUsers.add(mUser);
        final List<QBUser> imsUsers = new ArrayList<>();
        if (outTimeDialog == null) {
            outTimeDialog = new CommonDialog(this, R.layout.layout_outtime_dialog);
            GridView grid = outTimeDialog.findViewById(R.id.grid_opponents);
            outTimeAdapter = new OuttimeOpponentsAdapter(this, outTimeUsers);
            grid.setAdapter(outTimeAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on a cell flips its checkbox and clears that user's waiting flag.
                    // Checked users are added to the selection and unchecked ones removed.
                    CheckBox checkBox=view.findViewById(R.id.checkbox);
                    checkBox.setChecked(!checkBox.isChecked());
                    outTimeUsers.get(position).setWaiting(false);
                    if (checkBox.isChecked()){
                        imsUsers.add(outTimeUsers.get(position));
                    }
                    else {
                        imsUsers.remove(outTimeUsers.get(position));
                    }
                }
            });
            outTimeDialog.setPositiveBtnTxt("文旅通电话");
            outTimeDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changeToIms(imsUsers);
                    outTimeDialog.dismiss();
                }
            });
            outTimeDialog.setNegativeBtnTxt("取消");
            outTimeDialog.setNegativeBtnListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel ends the call if only one opponent is left. Otherwise it removes the
                    // user passed to the first showImsDialog call from the three parallel lists.
                    // If that user's id is no longer in opponentIDs, the handler returns before
                    // dismissing, and the dialog stays open.
                    if (opponents.size()==1) {
                        stopTimer();
                        actionButtonsEnabled(false);
                        hangUpCurrentSession();
                    }
                    else {
                        int position = opponentIDs.indexOf(mUser.getId());
                        if (position==-1){
                            return;
                        }
                        opponents.remove(position);
                        allOpponents.remove(position);
                        opponentIDs.remove(position);
                    }
                    outTimeDialog.dismiss();
                }
            });
            outTimeDialog.setCancelable(false);
            outTimeDialog.setCanceledOnTouchOutside(false);
        }
        if (!outTimeDialog.isShowing()) {
            outTimeDialog.show();
        }
        else {
            outTimeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A busy user is announced in the log. When exactly two opponents are listed, the call ends;
     * otherwise the user is removed by index from the three lists and from the session's own
     * opponent lists, and the grid refreshes.
     */
    @Override
    public void onUserBusy(QBRTCSession session, String userId){
        Log.e(TAG, "Audio onUserBusy = " + userId);
        if (session.getSessionID().equals(currentSession.getSessionID())){
            QBUser mUser=getUserFromId(userId);
            meetingMessageAdapter.add(QbDialogUtils.getUserName(qbChatDialog,mUser)+"正忙");
            if (opponents.size()==2) {
                stopTimer();
                actionButtonsEnabled(false);
                Log.e(TAG, "onUserBusy = hangUpCurrentSession");
                hangUpCurrentSession();
            }
            else {
                int position = opponentIDs.indexOf(userId);
                if (position==-1){
                    Log.e(TAG,"opponentIDs = "+opponentIDs.toString());
                    Log.e(TAG,"userId = "+userId);
                    return;
                }
                opponents.remove(position);
                allOpponents.remove(position);
                opponentIDs.remove(position);
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
                opponentsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A user who timed out is announced and removed from the local lists and the session's lists.
     * If one opponent remains, the call ends; otherwise the grid refreshes. Events for other
     * sessions are ignored.
     */
    @Override
    public void onUserOutTime(QBRTCSession session, String userId){
        Log.e(TAG, "Audio onUserOutTime = " + userId);
        if (session.getSessionID().equals(currentSession.getSessionID())){
            int position = opponentIDs.indexOf(userId);
            if (position==-1){
                Log.e(TAG,"opponentIDs = "+opponentIDs.toString());
                Log.e(TAG,"userId = "+userId);
                return;
            }
            QBUser mUser=getUserFromId(userId);
            meetingMessageAdapter.add(QbDialogUtils.getUserName(qbChatDialog,mUser)+"未接听会议");
            opponents.remove(position);
            allOpponents.remove(position);
            opponentIDs.remove(position);
            currentSession.getOpponents().remove(userId);
            currentSession.getAllOpponents().remove(userId);
            if (opponents.size()==1) {
                Log.e(TAG,"onUserOutTime = hangUpCurrentSession----"+opponents.size());
                stopTimer();
                actionButtonsEnabled(false);
                hangUpCurrentSession();
            }
            else {
                opponentsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks a participant as connected. Events with the special id checked just below, and ids not
     * in the meeting, are ignored.
     */
    @Override
    public void onReceiveStartCount(QBRTCSession session, String userId) {
        Log.e(TAG, "Audio StartCount = " + userId+"---currentUserId"+currentUser.getId());
        Log.e(TAG, "Audio StartCount session = " + session);

        if (userId.equals("kurento")) {
            return;
        }

        int position = opponentIDs.indexOf(userId);
        if (position==-1){
            Log.e(TAG,"opponentIDs = "+opponentIDs.toString());
            Log.e(TAG,"userId = "+userId);
            return;
        }
        // Only the first event for a non-caller who is still waiting starts the timer, enables the
        // buttons and logs the join. Clearing the waiting flag just below keeps repeat events from
        // logging the join twice.
        if(!userId.equals(session.getCallerID()) && allOpponents.get(position).isWaiting()){
            startTimer();
            actionButtonsEnabled(true);
            QBUser mUser=getUserFromId(userId);
            meetingMessageAdapter.add(QbDialogUtils.getUserName(qbChatDialog,mUser)+"加入了会议");
        }
        allOpponents.get(position).setWaiting(false);
        opponentsAdapter.notifyDataSetChanged();
    }

    /**
     * A user who did not respond is announced and removed the same way as a timeout, and the call
     * ends when one opponent remains. Unlike the busy and timeout handlers, this one does not
     * compare session ids.
     */
    @Override
    public void onUserNotAnswer(QBRTCSession session, String userId){
        Log.e(TAG, "Audio NotAnswer = " + userId);
        int position = opponentIDs.indexOf(userId);
        if (position==-1){
            Log.e(TAG,"opponentIDs = "+opponentIDs.toString());
            Log.e(TAG,"userId = "+userId);
            return;
        }
        QBUser mUser=getUserFromId(userId);
        meetingMessageAdapter.add(QbDialogUtils.getUserName(qbChatDialog,mUser)+"没有响应");
        opponents.remove(position);
        allOpponents.remove(position);
        opponentIDs.remove(position);
        currentSession.getOpponents().remove(userId);
        currentSession.getAllOpponents().remove(userId);
        if (opponents.size()==1) {
            stopTimer();
            actionButtonsEnabled(false);
            hangUpCurrentSession();
        }
        else {
            opponentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A rejection is announced and the user removed the same way as a timeout, and the call ends
     * when one opponent remains. The extra map is not used.
     */
    @Override
    public void onCallRejectByUser(QBRTCSession session, String userId, Map<String, String> map) {
        Log.e(TAG, "Audio callReject = " + userId);
        int position = opponentIDs.indexOf(userId);
        if (position==-1){
            Log.e(TAG,"opponentIDs = "+opponentIDs.toString());
            Log.e(TAG,"userId = "+userId);
            return;
        }
        QBUser mUser=getUserFromId(userId);
        meetingMessageAdapter.add(QbDialogUtils.getUserName(qbChatDialog,mUser)+"拒绝加入会议");
        opponents.remove(position);
        allOpponents.remove(position);
        opponentIDs.remove(position);
        currentSession.getOpponents().remove(userId);
        currentSession.getAllOpponents().remove(userId);
        if (opponents.size()==1) {
            stopTimer();
            actionButtonsEnabled(false);
            hangUpCurrentSession();
        }
        else {
            opponentsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, String userId, Map<String, String> map){
        Log.e(TAG, "Audio callAccept userId = " + userId);
        Log.e(TAG, "Audio callAccept session = " + session);
    }

    /**
     * A user who left is announced and removed from the local lists. The session's lists are
     * updated only when getOpponents() is non-null. The call ends when one opponent remains.
     */
    @Override
    public void onReceiveHangUpFromUser(QBRTCSession session, String userId) {
        Log.e(TAG, "Audio HangUp = " + userId);
        Log.e(TAG, "Audio HangUp session = " + session);
        Log.e(TAG, "Audio HangUp opponentIDs = " + opponentIDs.toString());
        Log.e(TAG, "Audio HangUp opponents = " + opponents.toString());

        int position = opponentIDs.indexOf(userId);
        if (position==-1){
            Log.e(TAG,"opponentIDs = "+opponentIDs.toString());
            Log.e(TAG,"userId = "+userId);
            return;
        }
        QBUser mUser=getUserFromId(userId);
        meetingMessageAdapter.add(QbDialogUtils.getUserName(qbChatDialog,mUser)+"退出了会议");
        opponents.remove(position);
        allOpponents.remove(position);
        opponentIDs.remove(position);
        Log.e(TAG, "Audio HangUp opponents = " + opponents.toString());
        if (currentSession.getOpponents()==null){
            Log.e(TAG,"onReceiveHangUp currentSession.getOpponents() == null");
        }
        else {
            currentSession.getOpponents().remove(userId);
            currentSession.getAllOpponents().remove(userId);
        }

        if (opponents.size()==1) {
            stopTimer();
            actionButtonsEnabled(false);
            hangUpCurrentSession();
        }
        else {
            opponentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the session's newly invited ids that are not yet in the meeting. Each is resolved like
     * initOpponentsList, except that a new phone placeholder also gets its phone as the full name,
     * and the ids are appended to both session lists and all three local lists.
     */
    @Override
    public void onReceiveInformFromUser(QBRTCSession session,String userId) {
        Log.e(TAG, "Audio InviteInform userId = " + userId);
        Log.e(TAG, "Audio InviteInform session = " + session);

        if(session.getNewOpponents().size() != 0){

            ArrayList<String> newOpponentIDs=new ArrayList<>();
            for (String temp:session.getNewOpponents()){
                if (!opponentIDs.contains(temp)){
                    newOpponentIDs.add(temp);
                }
            }

            ArrayList<QBUser> newOpponents=new ArrayList<>();
            for (String tempId:newOpponentIDs){
                if (qbUserDbManager.getUserById(tempId)!=null) {
                    QBUser currentOpponent = qbUserDbManager.getUserById(tempId);
                    newOpponents.add(currentOpponent);
                }
                else {
                    if (tempId.startsWith("phone:")) {
                        String phone = tempId.replace("phone:", "");
                        if (qbUserDbManager.getUserByPhone(phone) != null) {
                            QBUser currentOpponent = qbUserDbManager.getUserByPhone(phone);
                            currentOpponent.setIms(true);
                            newOpponents.add(currentOpponent);
                        } else {
                            QBUser temp = new QBUser();
                            temp.setIms(true);
                            temp.setPhone(phone);
                            temp.setId(tempId);
                            temp.setFullName(phone);
                            newOpponents.add(temp);
                        }
                    }
                }
            }

            currentSession.getOpponents().addAll(newOpponentIDs);
            currentSession.getAllOpponents().addAll(newOpponentIDs);
            opponents.addAll(newOpponents);
            allOpponents.addAll(newOpponents);
            opponentIDs.addAll(newOpponentIDs);
            opponentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a single joining user in the same way, unless the id is already in opponentIDs. In that
     * case both new lists stay empty, and only the grid refresh has any effect.
     */
    @Override
    public void onReceiveJoin(QBRTCSession session,String userId) {
        Log.e(TAG, "Audio InviteInform userId = " + userId);
        Log.e(TAG, "Audio InviteInform session = " + session);

        ArrayList<String> newOpponentIDs=new ArrayList<>();
        if (!opponentIDs.contains(userId)){
            newOpponentIDs.add(userId);
        }

        ArrayList<QBUser> newOpponents=new ArrayList<>();
        for (String tempId:newOpponentIDs){
            if (qbUserDbManager.getUserById(tempId)!=null) {
                QBUser currentOpponent = qbUserDbManager.getUserById(tempId);
                newOpponents.add(currentOpponent);
            }
            else {
                if (tempId.startsWith("phone:")) {
                    String phone = tempId.replace("phone:", "");
                    if (qbUserDbManager.getUserByPhone(phone) != null) {
                        QBUser currentOpponent = qbUserDbManager.getUserByPhone(phone);
                        currentOpponent.setIms(true);
                        newOpponents.add(currentOpponent);
                    } else {
                        QBUser temp = new QBUser();
                        temp.setIms(true);
                        temp.setPhone(phone);
                        temp.setId(tempId);
                        temp.setFullName(phone);
                        newOpponents.add(temp);
                    }
                }
            }
        }

        currentSession.getOpponents().addAll(newOpponentIDs);
        currentSession.getAllOpponents().addAll(newOpponentIDs);
        opponents.addAll(newOpponents);
        allOpponents.addAll(newOpponents);
        opponentIDs.addAll(newOpponentIDs);

        opponentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCallStarted() {
    }

    @Override
    public void onCallStopped() {

    }

    @Override
    public void onCallConnecting() {

    }

    /**
     * A dropped connection to a peer only shows a toast; the participant stays in the meeting.
     */
    @Override
    public void onDisconnectedFromUser(String s) {
        Log.d(TAG, "onDisconnectedFromUser = " + s);
        Toaster.shortToast("当前通话质量不佳");
    }
    /**
     * Only a failure with the special id checked below ends the call, after a toast; failures with
     * individual peers are logged and otherwise ignored.
     */
    @Override
    public void onConnectionFailedWithUser(String s) {
        Log.d(TAG, "onConnectionFailedWithUser = " + s);
        if (s.equals("kurento")) {
            Toaster.shortToast("网络连接不稳定，通话已关闭");
            stopTimer();
            actionButtonsEnabled(false);
            hangUpCurrentSession();
        }
    }

    @Override
    public void onOpponentsListUpdated(ArrayList<QBUser> newUsers) {

    }

    /**
     * Pads every grid cell by the same dimension on all four sides. Adjacent cells are therefore
     * separated by twice that amount; a dimension of 10 px gives 20 px between cells and 10 px at
     * the outer edges.
     */
    private class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public DividerItemDecoration(@NonNull Context context, @DimenRes int dimensionDivider) {
            space = context.getResources().getDimensionPixelSize(dimensionDivider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }
    /**
     * Back, home and menu key events are consumed, so the back key cannot close the call screen.
     * Leaving it goes through the hang-up or hide buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Receives headset changes: whether a headset is plugged in, and whether the earpiece was the
     * last route chosen.
     */
    public interface OnChangeDynamicToggle {
        void enableDynamicToggle(boolean enable, boolean isEarPhoneEnabled);
    }

    /**
     * Handles the message sent from onServiceConnected. what == 1 starts the timer, and other
     * codes are ignored.
     */
    private Handler serviceHandler = new Handler(){
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    startTimer();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Handles the invite broadcast. The "result" extra holds a JSON array of call ids, which Gson
     * decodes into a list of strings. Each id is resolved like initOpponentsList and appended to
     * the three lists. No invite is sent from here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             switch (intent.getAction()) {
                 case "com.jalbenia.action.InviteUser":
                     String jsonResult = intent.getStringExtra("result");
                     Gson gson = new Gson();
                     List<String> addOpponentIDs = gson.fromJson(jsonResult, new TypeToken<List<String>>() { }.getType());
                     ArrayList<QBUser> addOpponents=new ArrayList<>();
                     for(String userId : addOpponentIDs) {
                         if (qbUserDbManager.getUserById(userId)!=null) {
                             addOpponents.add(qbUserDbManager.getUserById(userId));
                         }
                         else {
                             if (userId.startsWith("phone:")) {
                                 String phone=userId.replace("phone:","");
                                 if (qbUserDbManager.getUserByPhone(phone)!=null) {
                                     QBUser tempUser=qbUserDbManager.getUserByPhone(phone);
                                     tempUser.setIms(true);
                                     addOpponents.add(tempUser);
                                 }
                                 else {
                                     QBUser temp=new QBUser();
                                     temp.setIms(true);
                                     temp.setPhone(phone);
                                     temp.setId(userId);
                                     addOpponents.add(temp);
                                 }
                             }
                         }
                     }

                     opponents.addAll(addOpponents);
                     allOpponents.addAll(addOpponents);
                     // All decoded ids are appended to opponentIDs, even ids that resolved to no
                     // user and so added nothing to opponents.
                     opponentIDs.addAll(addOpponentIDs);
                     opponentsAdapter.notifyDataSetChanged();
                     break;
                 default:
                     break;
             }
        }
    };


    /**
     * Looks up a user for display names: a stored user by id, or else by the phone in a "phone:"
     * id, or else a new placeholder named after that phone. Any other unknown id returns null.
     */
    private QBUser getUserFromId(String userId){
        QBUser mUser=null;
        if (qbUserDbManager.getUserById(userId)!=null) {
            mUser=qbUserDbManager.getUserById(userId);
        }
        else if (userId.startsWith("phone:")) {
            String phone=userId.replace("phone:","");
            if (qbUserDbManager.getUserByPhone(phone)!=null) {
                mUser=qbUserDbManager.getUserByPhone(phone);
            }
            else {
                // This placeholder is not marked as a phone-call user, unlike those built in the
                // list-building code.
                mUser=new QBUser();
                mUser.setId(userId);
                mUser.setPhone(phone);
                mUser.setFullName(phone);
            }
        }
        return mUser;
    }
}
