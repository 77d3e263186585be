/*
 * Shows the ringing screen for the RTC manager's current incoming call session and lets the user
 * accept or reject it, while tracking which other participants are still in the call. onCreate
 * wakes and unlocks the screen and passes this activity to the RTC manager's client setup. It then
 * loads the chat dialog from the local database or, on a miss, from the server, and builds the
 * caller and participant views; with no current session it closes at once. Ringtone and vibration
 * run between onStart and onStop and stop early whenever the call ends. Reject, hang-up, busy and
 * timeout callbacks drop one user from the index-aligned opponents and opponentsIds lists while
 * more than two remain, and close the screen otherwise.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.ui.activity.CoreBaseActivity;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UiUtils;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.NickNameDbHelper;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;
import com.jalbenia.im.dialog.utils.QbDialogUtils;
import com.jalbenia.im.videochat.webrtc.QBRTCSession;
import com.jalbenia.im.videochat.webrtc.QBRTCTypes;
import com.jalbenia.im.videochat.webrtc.RingtonePlayer;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.IncomeCallAdapter;
import com.jalbenia.yixian.wisdomtravel.app.MyApplication;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.bumptech.glide.Glide;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;
import internet.request.QBRequestGetBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IncomeCallActivity extends CoreBaseActivity implements View.OnClickListener, QBRTCClientSessionCallbacks, SocketConnectionListener {
    private static final String TAG = IncomeCallActivity.class.getSimpleName();
    /**
     * Debounce window of 2000 ms; onClick ignores any click that arrives sooner than this after
     * the last accepted one.
     */
    private static final long CLICK_DELAY = TimeUnit.SECONDS.toMillis(2);

    public static void start(Context context) {
        Intent intent = new Intent(context, IncomeCallActivity.class);
        // NEW_TASK allows launching from a context that is not an activity, such as a service;
        // REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    private TextView callTypeGroupTextView;
    private TextView callTypePrivateTextView;
    private View layoutReject;
    private View layoutAccept;
    private View layoutOpponents;
    private RecyclerView listOpponents;

    private IncomeCallAdapter opponentsAdapter;
    private QbUsersDbManager qbUserDbManager;
    private RingtonePlayer ringtonePlayer;
    private QBRTCTypes.QBConferenceType conferenceType;

    private boolean isVideoCall;
    private boolean isInGroup;
    /**
     * Kept parallel to opponents: index i in both lists refers to the same user. The removal
     * handlers rely on this, because they remove the same position from both lists.
     */
    private List<String> opponentsIds = new ArrayList<>();
    /**
     * Taken from the RTC manager in initFields; null means there is no call to show, and onCreate
     * then closes the screen.
     */
    private QBRTCSession currentSession;
    private Vibrator vibrator;
    private QBChatDialog qbChatDialog;
    private List<QBUser> opponents = new ArrayList<>();
    private QBUser currentUser;

    /**
     * Bright screen lock held from onCreate until keepScreenOn(false) runs; null whenever it is
     * not held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Returned by wakeUpAndUnlock and re-enabled in onDestroy, so the lock screen stays disabled
     * for this screen's whole lifetime.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is woken before the layout is set; keepScreenOn then holds a bright lock
        // until onStop, or until finish when no session exists.
        keyguardLock = wakeUpAndUnlock(this);
        keepScreenOn(this, true);
        setContentView(R.layout.fragment_income_call);
        // Each missing permission gets its own request with its own request code (1000, 1016,
        // 1019). The requests are asynchronous, so the screen keeps loading without waiting for
        // the user's answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, 1000);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},1016);
        }
        //权限获取
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1019);
        }
        // Created on the main thread, so runnableUi posted to it from SaveDataTask's background
        // thread runs on the UI thread. It must exist before SaveDataTask can run.
        handler = new Handler();
        // Must come before the null check below, since it is what assigns currentSession and
        // conferenceType.
        initFields();
        initQBRTCClient();
        // Without a session there is nothing to ring for, so the bright lock just taken is dropped
        // and the screen closes. ringtonePlayer is never created on this path, which is why
        // stopCallNotification null-checks it.
        if (currentSession == null) {
            releaseCurrentSession();
            keepScreenOn(this, false);
            finish();
        }else {
            if (currentSession != null) {
                // The local dialog table is tried first; the server is queried only when it has no
                // row for the session's dialog id.
                qbChatDialog =QbDialogDbManager.getInstance(getApplicationContext()).getDialogById(currentSession.getDialogID());
                if (qbChatDialog==null){
                    final QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
                    requestBuilder.setLimit(15);
                    WeMeetingDialogManager.getInstance().getDialogById(currentSession.getDialogID(), new QBEntityCallback<ArrayList<QBChatDialog>>() {
                        @Override
                        public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle args) {
                            // Only the first dialog in the returned list is used.
                            qbChatDialog = dialogs.get(0);
                            new SaveDataTask().run();
                            IMManager.getCurrentUser().removeHideDialog(qbChatDialog.getDialogId());
                            // setDisplayedTypeCall must follow initUI because it writes to the
                            // text views that initUI looks up. initButtonsListener likewise needs
                            // the layoutReject and layoutAccept views that initUI assigns.
                            initUI();
                            setDisplayedTypeCall(conferenceType);
                            initButtonsListener();
                        }
                        @Override
                        public void onError(QBResponseException errors, Bundle args) {
                            // Error code 10004 logs the user out. In every case the screen is
                            // closed, since its UI cannot be set up.
                            if (errors.getErrorCode()==10004){
                                UserManager.logout(MyApplication.getInstance(), TAG);
                            }
                            stopCallNotification();
                            releaseCurrentSession();
                            finish();
                        }
                    });
                }else {
                    // Local hit: the same three setup steps, in the same order, as in the server
                    // branch.
                    initUI();
                    setDisplayedTypeCall(conferenceType);
                    initButtonsListener();
                }
            }
            // Created on every path where a session exists, before onCreate returns, so it is
            // ready when onStart calls play.
            ringtonePlayer = new RingtonePlayer(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible. Since onStop silences the call, coming back
        // to this screen starts ringing and vibration again.
        startCallNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, no further session events reach this activity.
        WeMeetingRTCManager.getInstance().removeSessionCallbacksListener(this);
        // The lock screen that wakeUpAndUnlock disabled comes back once the ringing screen is gone.
        keyguardLock.reenableKeyguard();
    }

    /**
     * Runs on the calling thread before initUI. It stores the fetched dialog and its occupants first, so the
     * getUsersByIds lookup below finds those users, then rebuilds opponents and opponentsIds.
     */
    private class SaveDataTask implements Runnable {
        @Override
        public void run() {
            // save qbChatDialog to db
            QbDialogDbManager.getInstance(IncomeCallActivity.this)
                    .saveDialog(qbChatDialog);

            // save participants
            for (QBUser tempUser : qbChatDialog.getOccupantUsers()){
                // Each occupant is written to the local users table, and its nickname is stored
                // under this dialog's id.
                QbUsersDbManager.getInstance(IncomeCallActivity.this).coverUser(tempUser);
                NickNameDbHelper.getInstance(IncomeCallActivity.this).insertNickName(qbChatDialog.getDialogId(), tempUser.getId(), tempUser.getNickName());
            }
            opponents.clear();
            // Opponents are read back from the users table just filled, by the session's full
            // opponent id list.
            opponents.addAll(qbUserDbManager.getUsersByIds(currentSession.getAllOpponents()));
            //保证添加的用户没有重复
            HashSet<QBUser> opponentsSet = new HashSet<>(opponents);
            // A HashSet has no defined order, so the list's order after this need not match the
            // session's. opponentsIds is rebuilt from the new list right below, so the two lists
            // still line up by index.
            opponents = new ArrayList<>(opponentsSet);
            opponentsIds = new ArrayList<>();
            for (QBUser temp : opponents){
                opponentsIds.add(temp.getId());
            }
            // The background thread only posts runnableUi to the main-thread handler, which
            // refreshes the adapter only if initUI has already created it.
            new Thread() {
                @Override
                public void run() {
                    handler.post(runnableUi);
                }
            }.start();
        }
    }

    private void initFields() {
        // May be null; conferenceType is read only when a session exists, otherwise it stays null.
        currentSession = WeMeetingRTCManager.getInstance().getCurrentSession();
        qbUserDbManager = QbUsersDbManager.getInstance(getApplicationContext());
        currentUser = IMManager.getCurrentUser();
        if(currentSession != null) {
            conferenceType = currentSession.getConferenceType();
            Log.d(TAG, conferenceType.toString() + "From onCreateView()");
        }
    }

    private void initQBRTCClient() {
        WeMeetingRTCManager.getInstance().initQBRTCClient(this);
    }


    private void initButtonsListener() {
        // Listeners are attached only after initUI has looked up these views, so the buttons do
        // nothing until the dialog has been loaded.
        layoutReject.setOnClickListener(this);
        layoutAccept.setOnClickListener(this);
    }

    private void initUI() {
        opponents.clear();
        // Same rebuild and deduplication as in SaveDataTask. The callbacks below later change this
        // list in place and then call notifyDataSetChanged.
        opponents.addAll(qbUserDbManager.getUsersByIds(currentSession.getAllOpponents()));
        //保证添加的用户没有重复
        HashSet<QBUser> opponentsSet = new HashSet<>(opponents);
        opponents = new ArrayList<>(opponentsSet);
        opponentsAdapter = new IncomeCallAdapter(this, qbChatDialog, true, opponents);
        opponentsIds = new ArrayList<>();
        for (QBUser temp : opponents){
            opponentsIds.add(temp.getId());
            // Only the entry whose id matches the caller id gets setWaiting(false); every other
            // user keeps whatever waiting state it already had.
            if (temp.getId().equals(currentSession.getCallerID())){
                temp.setWaiting(false);
            }
        }
        opponentsAdapter.notifyDataSetChanged();
        // The caller is read from the local users table; its avatar and name drive the header
        // below.
        QBUser caller = QbUsersDbManager.getInstance(getApplicationContext()).getUserById(currentSession.getCallerID());

        callTypeGroupTextView = (TextView) _findViewById(R.id.call_type_group);
        callTypePrivateTextView = (TextView) _findViewById(R.id.call_type_private);

        ImageView callerAvatarImageView = (ImageView) _findViewById(R.id.image_caller_avatar);
        TextView textAvatar = (TextView) _findViewById(R.id.default_avatar);
        String name = QbDialogUtils.getUserName(qbChatDialog, caller);
        // When there is no avatar URL but the name is non-empty, a text avatar is shown instead of
        // an image. Names longer than two characters keep their last two, e.g. "abcd" becomes
        // "cd". The color comes from that shortened name's hashCode, so equal names feed equal
        // input to getCircleColor.
        if (TextUtils.isEmpty(caller.getAvatar())&&!TextUtils.isEmpty(name)){
            if (name.length()>2){
                name = name.substring(name.length()-2,name.length());
            }
            int viewColor = UiUtils.getCircleColor(name.hashCode());
            // The text avatar's background must be a GradientDrawable, or this cast fails.
            GradientDrawable gradientDrawable = (GradientDrawable) textAvatar.getBackground();
            gradientDrawable.setColor(viewColor);
            textAvatar.setText(name);
            callerAvatarImageView.setVisibility(View.GONE);
            textAvatar.setVisibility(View.VISIBLE);
        }else {
            // Reached whenever an avatar URL exists, and also when both the avatar and the name
            // are empty.
            Glide.with(this)
                    .load(caller.getAvatar())
                    .into(callerAvatarImageView);
            callerAvatarImageView.setVisibility(View.VISIBLE);
            textAvatar.setVisibility(View.GONE);
        }

        TextView callerNameTextView = (TextView) _findViewById(R.id.text_caller_name);

        layoutReject = _findViewById(R.id.layout_reject_call);
        layoutAccept = _findViewById(R.id.layout_accept_call);
        layoutOpponents = _findViewById(R.id.layout_opponents);

        // Group dialogs show the dialog-specific caller name, the horizontal participant strip and
        // the group label. Any other dialog type is treated as private: the name is looked up
        // without the dialog, and the strip is hidden.
        if (qbChatDialog.getType().equals(QBDialogType.GROUP)) {
            isInGroup = true;
            callerNameTextView.setText(QbDialogUtils.getUserName(qbChatDialog,caller));
            layoutOpponents.setVisibility(View.VISIBLE);
            callTypePrivateTextView.setVisibility(View.INVISIBLE);
            callTypeGroupTextView.setVisibility(View.VISIBLE);

            listOpponents = (RecyclerView) _findViewById(R.id.list_opponents);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            listOpponents.setHasFixedSize(true);
            // Adds a 12dp resource margin, converted to pixels, on all four sides of each
            // participant item.
            listOpponents.addItemDecoration(new DividerItemDecoration(this, R.dimen.dp_12));
            listOpponents.setLayoutManager(horizontalLayoutManagaer);
            listOpponents.setAdapter(opponentsAdapter);
        } else {
            isInGroup = false;
            callerNameTextView.setText(QbDialogUtils.getUserName(null,caller));
            layoutOpponents.setVisibility(View.GONE);
            callTypePrivateTextView.setVisibility(View.VISIBLE);
            callTypeGroupTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void startCallNotification() {
        Log.d(TAG, "startCallNotification()");
        // Called from onStart. Every path where a session exists creates ringtonePlayer in
        // onCreate first.
        ringtonePlayer.play(false);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        //start from the first element, vibrate 1 second and pause 1 second
        long[] vibrationCycle = {0, 1000, 1000};
        if (vibrator.hasVibrator()) {
            // Repeat index 1 loops back to the 1000 ms vibrate entry and skips the leading 0 ms
            // delay, so the one-second on, one-second off cycle continues until cancel is called.
            vibrator.vibrate(vibrationCycle, 1);
        }
    }

    private void stopCallNotification() {
        Log.d(TAG, "stopCallNotification()");
        // Both checks let this run from error paths and onStop even when the player or vibrator
        // was never set up.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    //设置如果是来电，什么类型显示
    private void setDisplayedTypeCall(QBRTCTypes.QBConferenceType conferenceType){
        // Only the MCU and P2P video types count as video; any other value, including null,
        // selects the audio labels.
        isVideoCall = (conferenceType == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_VIDEO ||
                conferenceType == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_VIDEO);

        callTypeGroupTextView.setText(isVideoCall ? R.string.text_incoming_video_call_group : R.string.text_incoming_audio_call_group);
        callTypePrivateTextView.setText(isVideoCall ? R.string.text_incoming_video_call_private : R.string.text_incoming_audio_call_private);
    }

    @Override
    public void onStop() {
        // Ringing and the bright lock end whenever the screen is hidden; the keyguard stays
        // disabled until onDestroy.
        stopCallNotification();
        keepScreenOn(this,false);
        super.onStop();
        Log.d(TAG, "onStop() from IncomeCallFragment");
    }

    private long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        // Example: with an accepted click at 10000 ms, a click at 11500 ms gives a difference of
        // 1500, which is less than 2000, so it is dropped. A click at 12000 ms passes and becomes
        // the new lastClickTime.
        if(SystemClock.uptimeMillis() - lastClickTime < CLICK_DELAY){
            return;
        }
        lastClickTime = SystemClock.uptimeMillis();
        switch (v.getId()) {
            case R.id.layout_accept_call:
                // The permission requests are asynchronous, so accept() below runs straight away
                // without waiting for the user's answer.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, 1000);
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},1016);
                }
                accept();
                break;

            case R.id.layout_reject_call:
                reject();
                break;
        }
    }

    private QBRTCSession getCurrentSession() {
        return currentSession;
    }

    private void accept() {
        stopCallNotification();
        if (currentSession != null) {
            // The call is handed to CallingService with the accept flag set, plus whether it is
            // video and whether it is a group call. The session is not released here, because the
            // service takes it over.
            CallingService.start(this,true,isVideoCall,null,isInGroup);
            finish();
        } else {
            Log.d(TAG, "SKIP addConversationFragment method");
        }
        Log.d(TAG, "Call is started");
    }

    private void reject() {
        stopCallNotification();
        // The reject signal is sent only when a session exists, but the screen closes either way.
        if (getCurrentSession() != null) {
            WeMeetingRTCManager.getInstance().rejectCall();
        }
        finish();
        Log.d(TAG, "Call is rejected");
    }

    private void releaseCurrentSession() {
        Log.d(TAG, "Release current session");
        // Only this activity is passed to the manager's release; every other argument is null.
        WeMeetingRTCManager.getInstance().releaseCurrentSession(null,null,this,null);
    }

    @Override
    public void onAuthSuccess() {

    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnectFailure() {
        // A lost socket connection ends the incoming call: the user is shown a network-unstable
        // toast, then ringing stops, the session is released and the screen closes.
        Toaster.shortToast("您的网络不稳定，通话已断开");
        stopCallNotification();
        releaseCurrentSession();
        finish();
    }

    @Override
    public void singleSignOn() {

    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
    }

    @Override
    public void onReceiveNewSessionInfo(QBRTCSession session) {

    }

    @Override
    public void onUserNotAnswer(QBRTCSession session, String userId) {

    }

    @Override
    public void onCallRejectByUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
        Log.e(TAG,"Audio callReject = "+userId);
        // Events for a different session id, with an empty user id, or from "kurento" are ignored.
        if (!session.getSessionID().equals(currentSession.getSessionID())||TextUtils.isEmpty(userId)||userId.equals("kurento")){
            return;
        }
        Log.e(TAG,"Audio callReject opponentsIds = "+opponentsIds.toString());
        // With more than two ids, the user is removed from both local lists at one index and from
        // the session's lists. Example: ids [a, b, c] and a reject from b gives position 1,
        // leaving [a, c]. An unknown user (position -1) changes nothing. With two or fewer ids the
        // whole call ends.
        if(opponentsIds.size()>2) {
            int position = opponentsIds.indexOf(userId);
            //防止错误重复移除问题
            if (position!=-1) {
                Log.e(TAG,"Audio callReject position = "+position);
                opponentsIds.remove(position);
                opponents.remove(position);
                Log.e(TAG,"Audio callReject opponents = "+opponents.toString());
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
                opponentsAdapter.notifyDataSetChanged();
            }
        }else {
            stopCallNotification();
            releaseCurrentSession();
            finish();
        }
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, String userId, Map<String, String> userInfo) {

    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
        Log.e(TAG,"Audio HangUp = "+userId);
        if (!session.getSessionID().equals(currentSession.getSessionID())||TextUtils.isEmpty(userId)||userId.equals("kurento")){
            return;
        }
        Log.e(TAG,"Audio HangUp opponentsIds = "+opponentsIds.toString());
        // A session whose isEnd value is the string "true" ends the screen regardless of how many
        // participants remain. Otherwise the same removal rule as for rejects applies.
        if (session.getIsEnd()!=null&&session.getIsEnd().equals("true")){
            stopCallNotification();
            releaseCurrentSession();
            finish();
        }else if (opponentsIds.size()>2) {
            int position = opponentsIds.indexOf(userId);
            //防止错误重复移除问题
            if (position!=-1) {
                Log.e(TAG,"Audio HangUp position = "+position);
                opponentsIds.remove(position);
                opponents.remove(position);
                Log.e(TAG,"Audio HangUp opponents = "+opponents.toString());
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
                opponentsAdapter.notifyDataSetChanged();
            }
        }else {
            stopCallNotification();
            releaseCurrentSession();
            finish();
        }
    }
    @Override
    public void onReceiveJoin(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    @Override
    public void onReceiveInformFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
        Log.e(TAG,"Audio InviteInform userId = "+userId);
        Log.e(TAG,"Audio InviteInform session = "+session);
        // Only ids not already in opponentsIds are appended, to the session's lists and to both
        // local lists. Example: local ids [a, b] and new [b, c] add only c. The user objects come
        // from the local users table.
        if (session.getNewOpponents().size()==0){
            return;
        }else {
            //Filter opponent
            ArrayList<String> newOpponentIDs = new ArrayList<>();
            for (String temp : session.getNewOpponents()){
                if (!opponentsIds.contains(temp)){
                    newOpponentIDs.add(temp);
                }
            }
            currentSession.getOpponents().addAll(newOpponentIDs);
            currentSession.getAllOpponents().addAll(newOpponentIDs);
            ArrayList<QBUser> newOpponents = qbUserDbManager.getUsersByIds(newOpponentIDs);
            opponents.addAll(newOpponents);
            opponentsIds.addAll(newOpponentIDs);
            opponentsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserNoActions(QBRTCSession session, String userId) {
        // Ends the screen for any no-action event, without looking at the session or user id.
        Log.e(TAG,"Audio NoActions userId = "+userId);
        stopCallNotification();
        releaseCurrentSession();
        finish();
    }

    /**
     * Ignored if the event is for another session, has an empty user id, or comes from "kurento".
     * Removal and the size rule otherwise match the reject handler.
     */
    @Override
    public void onReceiveBusyFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
        Log.e(TAG,"Audio Busy = "+userId);
        if (!session.getSessionID().equals(currentSession.getSessionID())||TextUtils.isEmpty(userId)||userId.equals("kurento")){
            return;
        }
        Log.e(TAG,"Audio Busy opponentsIds = "+opponentsIds.toString());
        if(opponentsIds.size()>2) {
            int position = opponentsIds.indexOf(userId);
            if (position!=-1) {
                Log.e(TAG, "Audio Busy position = " + position);
                opponentsIds.remove(position);
                opponents.remove(position);
                Log.e(TAG,"Audio Busy opponents = "+opponents.toString());
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
                opponentsAdapter.notifyDataSetChanged();
            }
        }else {
            stopCallNotification();
            releaseCurrentSession();
            finish();
        }
    }

    @Override
    public void onStartCountFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {

    }

    @Override
    public void onReceiveOutTimeFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
        Log.e(TAG,"Audio OutTime = "+userId);
        if (!session.getSessionID().equals(currentSession.getSessionID())||TextUtils.isEmpty(userId)||userId.equals("kurento")){
            return;
        }
        // A timeout for the current user ends the screen. A timeout for anyone else follows the
        // same more-than-two removal rule as rejects.
        if (userId.equals(currentUser.getId())){
            stopCallNotification();
            releaseCurrentSession();
            finish();
        }else {
            Log.e(TAG,"Audio OutTime opponentsIds = "+opponentsIds.toString());
            if (opponentsIds.size()>2) {
                int position = opponentsIds.indexOf(userId);
                //防止错误重复移除问题
                if (position!=-1) {
                    Log.e(TAG,"Audio OutTime position = "+position);
                    opponentsIds.remove(position);
                    opponents.remove(position);
                    Log.e(TAG,"Audio OutTime opponents = "+opponents.toString());
                    currentSession.getOpponents().remove(userId);
                    currentSession.getAllOpponents().remove(userId);
                    opponentsAdapter.notifyDataSetChanged();
                }
            }else {
                stopCallNotification();
                releaseCurrentSession();
                finish();
            }
        }
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {

    }

    @Override
    public void onSessionStartClose(QBRTCSession session) {

    }

    /**
     * Assigned in onCreate before any dialog loading starts; SaveDataTask posts runnableUi to it.
     */
    private Handler handler = null ;
    /**
     * Only refreshes the participant list; it does nothing until initUI has created the adapter.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // 更新界面
            if (opponentsAdapter!=null) {
                opponentsAdapter.notifyDataSetChanged();
            }
        }

    } ;

    /**
     * Gives every item the same pixel padding on all four sides. The dimension resource is
     * converted to pixels once, in the constructor.
     */
    private class DividerItemDecoration extends RecyclerView.ItemDecoration{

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
     * 来电唤醒屏幕
     */
    public static KeyguardManager.KeyguardLock wakeUpAndUnlock(Context context){
        // acquire with ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock is released at once, so
        // it only wakes the screen and is not held. The keyguard lock is returned for the caller to
        // re-enable.
        Log.e(TAG,"来电唤醒屏幕");
        //屏锁管理器
        KeyguardManager km = (KeyguardManager) context.getSystemService(context.KEYGUARD_SERVICE);
        // The keyguard stays disabled until the caller calls reenableKeyguard on the returned
        // lock.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //解锁
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm=(PowerManager) context.getSystemService(context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        //点亮屏幕
        wl.acquire();
        //释放
        wl.release();
        return kl;
    }

    /**
     * true creates, acquires and stores a bright screen lock in wakeLock. false releases it and
     * sets the field to null, so a second false call does nothing.
     */
    private void keepScreenOn(Context context, boolean keepOn) {
        if (keepOn) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, home and menu key events that reach this method are consumed by returning true, so
        // none of them dismisses the ringing screen; all other keys take the default path.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
