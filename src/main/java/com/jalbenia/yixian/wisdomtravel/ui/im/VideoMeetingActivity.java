/*
 * Runs the screen for an ongoing WebRTC video meeting, taking the current session from
 * WebRtcSessionManager and binding CallingService to receive video track, call state and per-user
 * session callbacks. Two lists, opponents and opponentIDs, are kept index for index in step, and
 * every join, invite, leave or failure adds to or removes from both. Binding is asynchronous, so
 * onCreate first builds state from the session and the local user database. Once the service
 * connects, a Handler message reloads the lists and the timer from the service. Hiding the screen
 * passes the video and the lists to the service's overlay window and finishes the activity, and
 * hanging up stops the service.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.listeners.SignalSendListener;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.ui.activity.CoreBaseActivity;
import com.jalbenia.im.core.utils.PermissionsChecker;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.utils.QbDialogUtils;
import com.jalbenia.im.videochat.webrtc.QBMediaStreamManager;
import com.jalbenia.im.videochat.webrtc.QBRTCSession;
import com.jalbenia.im.videochat.webrtc.QBRTCTypes;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.WebRtcSessionManager;
import com.jalbenia.im.videochat.webrtc.callbacks.CurrentCallStateCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionUserCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.ServiceVideoTracksCallback;
import com.jalbenia.im.videochat.webrtc.view.QBRTCSurfaceView;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.jalbenia.yixian.wisdomtravel.weight.im.CommonDialog;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class VideoMeetingActivity extends CoreBaseActivity implements
        ServiceVideoTracksCallback, QBRTCSessionUserCallback, CurrentCallStateCallback {
    private static final String TAG = VideoMeetingActivity.class.getSimpleName();


    /**
     * Request code for the system overlay-permission settings screen, handled in onActivityResult.
     */
    private static final int REQUEST_CODE_CHECK_PERMISSION = 1001;
    /**
     * Request code for the member picker opened by the invite button, handled in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_PEOPLE = 1101;


    /**
     * Participants in display order. The entry at index i always matches opponentIDs at index i,
     * so any add or remove must touch both lists at the same position.
     */
    private ArrayList<QBUser> opponents;
    private QBRTCTypes.QBConferenceType qbConferenceType;
    /**
     * User IDs parallel to opponents. indexOf on this list gives the position to remove from
     * opponents.
     */
    private ArrayList<String> opponentIDs;
    private ImageView buttonHide;
    private boolean headsetPlugged;
    private View layoutInvite;
    private ImageView addOpponent;
    private View layoutHangup;
    private View layoutMic;
    private View layoutCamera;
    private View layoutSpeaker;
    private View layoutCameraSwitch;
    private Chronometer timerChronometer;
    private ToggleButton cameraToggle;
    private ToggleButton micToggle;
    private ToggleButton speakerToggle;
    private ToggleButton cameraSwitch;

    private QBRTCSurfaceView fullScreenView;
    private QBRTCSession currentSession;
    private QBUser currentUser;
    private boolean isInGroup;
    private Activity mActivity;
    private WebRtcSessionManager sessionManager;
    private QBRTCVideoTrack localVideoTrack;
    private QBRTCVideoTrack fullScreenVideoTrack;

    /**
     * NONE until the user first touches the camera toggle. While DISABLED_FROM_USER, switchCamera
     * does nothing.
     */
    private enum CameraState {NONE, DISABLED_FROM_USER, ENABLED_FROM_USER}

    private boolean isCurrentCameraFront = true;

    private CallingService mService;
    /**
     * Last video track received per user ID. A second track for the same ID replaces the first.
     */
    private Map<String, QBRTCVideoTrack> videoTrackMap = new HashMap<>();
    private QbUsersDbManager dbManager;
    private boolean connectionEstablished;

    private boolean isRemoteShown;
    private boolean isLocalVideoFullScreen;
    private boolean allCallbacksInit;
    private CameraState cameraState = CameraState.NONE;
    private boolean isVideoCall = true;
    private boolean isMessageProcessed;
    private boolean isPeerToPeerCall;
    private boolean previousDeviceEarPiece;
    private PermissionsChecker checker;
    private boolean isInvite;
    private QBChatDialog currentDialog;
    private boolean isIncomingCall;
    /**
     * True only between a successful bindService and the next unbindService. Every unbind checks
     * and clears it because unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean isBind = false;

    public static void start(Context context, boolean isInGroup) {
        Intent intent = new Intent(context, VideoMeetingActivity.class);
        // NEW_TASK lets a non-activity context such as a service start this screen.
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("isInGroup", isInGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        Intent intent = new Intent(this, CallingService.class);
        // bindService returns at once, and mService is set later in onServiceConnected on the main
        // thread. For the rest of onCreate, mService is therefore still null.
        isBind = bindService(intent, mConnection, BIND_AUTO_CREATE);

        setContentView(R.layout.activity_video_meeting);

        isInGroup = getIntent().getBooleanExtra("isInGroup", false);

        sessionManager = WebRtcSessionManager.getInstance(this);
        currentSession = sessionManager.getCurrentSession();

        // When a signal cannot be sent, the user was removed from the group
        WeMeetingRTCManager.getInstance().setSignalSendListener(new SignalSendListener() {
            @Override
            public void onSendFailure() {
                // The listener can be called from a non-UI thread, so the dialog is posted to the
                // UI thread, and only while the activity is not already finishing.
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

        Log.d(TAG, "currentSession " + currentSession);
        // With no active session there is nothing to show, so the binding made above is released
        // and the screen closes. mService is normally still null at this point, so stopSelf is not
        // reached.
        if (currentSession == null) {
            Log.d(TAG, "currentSession = null onStart");
            if (isBind) {
                unbindService(mConnection);
                isBind = false;
            }
            if (mService != null) {
                mService.stopSelf();
            }
            finish();
        } else {
            // Order matters: initViews reads currentSession and currentUser set by initFields, and
            // initButtonsListener needs the views found by initViews.
            initFields();
            initViews();
            initButtonsListener();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before unbinding so the service stops calling into this destroyed
        // activity. The signal listener is cleared on the singleton for the same reason.
        if (mService != null) {
            mService.removeRTCSessionUserCallback(this);
            mService.removeCurrentCallStateCallback(this);
            mService.removeServiceVideoTracksCallback(this);
        }
        if (isBind) {
            unbindService(mConnection);
            isBind = false;
        }
        WeMeetingRTCManager.getInstance().setSignalSendListener(null);

        super.onDestroy();
    }

    private void showWarningDialog() {
        // The dialog has no negative button and cannot be dismissed by back or an outside touch.
        // Its only way out is the positive button, which ends the session locally.
        CommonDialog commonDialog = new CommonDialog(this, R.layout.change_userinfo_dialog);
        commonDialog.setTitle("您已被移出群聊，不能发起视频会议");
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
     * Fills the session, user and dialog fields and the participant list. currentDialog is looked
     * up in the local dialog database by the session's dialog ID.
     */
    private void initFields() {
        currentUser = IMManager.getCurrentUser();
        dbManager = QbUsersDbManager.getInstance(getApplicationContext());
        sessionManager = WebRtcSessionManager.getInstance(this);
        currentSession = sessionManager.getCurrentSession();
        currentDialog = QbDialogDbManager.getInstance(getApplicationContext()).getDialogById(currentSession.getDialogID());

        initOpponentsList();

        // Sizes a tile as a third of the display width minus 24 pixels on each side, at 5:4 height
        // to width. For a 1080-pixel display, 1080 / 3 = 360, minus 48 gives 312, and 312 × 1.25
        // gives 390.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int spacing = 24;
        int columnWidth = 3;
        int imageWidth = (width / columnWidth) - (spacing * 2);
        int imageHeight = (int) (imageWidth * 1.25);

        qbConferenceType = currentSession.getConferenceType();
        // Counts the whole list, which includes the current user when the database returned them,
        // so a single-entry list means a call with one entry only.
        isPeerToPeerCall = opponents.size() == 1;

        // True only for the P2P video and MCU video conference types. Any audio type leaves it
        // false.
        isVideoCall = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_VIDEO.equals(currentSession.getConferenceType())
                || QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_VIDEO.equals(currentSession.getConferenceType());
    }

    /**
     * Prefers the list held by the service, which checkDrawOverlayPermission stored there when the
     * screen was hidden. Otherwise it builds the list from the database using the session's
     * opponent IDs.
     */
    private void initOpponentsList() {
        if (mService != null && mService.getVideoOpponents() != null) {
            opponents = new ArrayList<>();
            opponents.addAll(mService.getVideoOpponents());
        } else {
            opponents = dbManager.getUsersByIds(currentSession.getAllOpponents());
            Log.e("initOpponentsList===", currentSession.getAllOpponents().toString());

            // The round trip through a HashSet drops duplicates as judged by QBUser equals and
            // hashCode, and does not keep the database order.
            HashSet<QBUser> tempHashSet = new HashSet<>(opponents);
            opponents = new ArrayList<>(tempHashSet);

            // Move the current user to the front of the list
            for (QBUser temp : opponents) {
                if (temp.getId().equals(currentUser.getId())) {
                    opponents.remove(temp);
                    opponents.add(0, temp);

                    break;
                }
            }
        }

        // Rebuilt from scratch so that it matches opponents exactly, index for index.
        opponentIDs = new ArrayList();
        for (QBUser temp : opponents) {
            opponentIDs.add(temp.getId());
        }
    }

    private void initViews() {
        layoutHangup = _findViewById(R.id.layout_hangup_call);
        layoutSpeaker = _findViewById(R.id.layout_speaker);
        layoutMic = _findViewById(R.id.layout_mic);
        layoutCamera = _findViewById(R.id.layout_camera_close);
        layoutCameraSwitch = _findViewById(R.id.layout_camera_switch);
        cameraToggle = (ToggleButton) _findViewById(R.id.toggle_camera_close);
        cameraSwitch = (ToggleButton) _findViewById(R.id.toggle_camera_switch);
        speakerToggle = (ToggleButton) _findViewById(R.id.toggle_speaker);
        micToggle = (ToggleButton) _findViewById(R.id.toggle_mic);

        addOpponent = (ImageView) _findViewById(R.id.image_invite_user);
        // Only the user who started the call sees the invite button.
        if (currentSession.getCallerID().equals(IMManager.getCurrentUser().getId())) {
            addOpponent.setVisibility(View.VISIBLE);
        } else {
            addOpponent.setVisibility(View.GONE);
        }

        buttonHide = (ImageView) _findViewById(R.id.image_hide);
        timerChronometer = (Chronometer) _findViewById(R.id.chronometer_timer_video_call);
        // Usually does nothing here because mService is still null. serviceHandler calls it again
        // once the service is connected.
        startTimer();

        fullScreenView = (QBRTCSurfaceView) _findViewById(R.id.full_screen_view);
    }

    /**
     * Runs only when the service has a nonzero start time. Chronometer shows elapsedRealtime minus
     * its base, so using the service's stored time keeps the count going across reopenings instead
     * of restarting at zero.
     */
    private void startTimer() {
        if (mService != null && mService.videoStartTime != 0) {
            timerChronometer.setVisibility(View.VISIBLE);
            timerChronometer.setBase(mService.videoStartTime);
            timerChronometer.start();
        }
    }


    private void stopTimer() {
        if (timerChronometer != null) {
            timerChronometer.stop();
        }
    }

    private void initButtonsListener() {
        micToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked mic toggle means muted, so the audio track is enabled with the
                // inverse.
                setAudioEnabled(!isChecked);
            }
        });
        layoutHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another hang-up while this one
                // runs.
                layoutHangup.setEnabled(false);
                layoutHangup.setActivated(false);

                if (getCurrentSession() != null && getCurrentSession().getOnlineOpponents() != null) {
                    // The own ID is removed from the online set first, so the size check counts
                    // only the others.
                    getCurrentSession().getOnlineOpponents().remove(IMManager.getCurrentUserSp().getId());
                }
                // With at least two others still online, this user leaves alone and the meeting
                // goes on. Otherwise the whole session is hung up. For example, 3 online including
                // self leaves 2, so only this user leaves, while 2 online leaves 1 and the session
                // ends. Either way, the local screen and service are then torn down.
                if (getCurrentSession() != null && getCurrentSession().getOnlineOpponents() != null && getCurrentSession().getOnlineOpponents().size() >= 2) {
                    Log.e(TAG, getCurrentSession().getOnlineOpponents().toString() + "--0--" + getCurrentSession().getOnlineOpponents().size());
                    WeMeetingRTCManager.getInstance().hangUpYourSelf();
                } else {
                    WeMeetingRTCManager.getInstance().hangUpCurrentSession();
                    if (getCurrentSession() != null && getCurrentSession().getOnlineOpponents() != null) {
                        Log.e(TAG, getCurrentSession().getOnlineOpponents().toString() + "--9--" + getCurrentSession().getOnlineOpponents().size());
                    }
                }
                hangUpCurrentSession();
                Log.d(TAG, "Call is stopped");
            }
        });
        cameraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the camera is off. The state is recorded so switchCamera refuses
                // to run while the user has the camera turned off.
                cameraState = isChecked ? CameraState.DISABLED_FROM_USER : CameraState.ENABLED_FROM_USER;
                toggleCamera(!isChecked);
            }
        });
        speakerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked routes audio to the loudspeaker, and unchecked routes it to the
                // earpiece.
                setSpeakerEnabled(isChecked);
            }
        });
        cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchCamera(buttonView);
            }
        });

        buttonHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCalling();
            }
        });
        addOpponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a copy of the session's opponent IDs and the current dialog. The picked
                // users come back under REQUEST_CODE_SELECT_PEOPLE.
                SelectDialogMemberActivity.startForResult(VideoMeetingActivity.this, REQUEST_CODE_SELECT_PEOPLE, true,
                        new ArrayList<>(currentSession.getAllOpponents()), currentDialog);
            }
        });
    }

    private void hideOutgoingScreen() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, home and menu presses, so the screen is left only through
        // hang-up or hide.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检测悬浮窗口权限是否开启
     */
    public void checkDrawOverlayPermission() {
        // On API 23 and later, drawing over other apps needs a runtime grant. Without it, the
        // settings screen opens and onActivityResult finishes the hand-off. On older versions, the
        // hand-off happens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_CHECK_PERMISSION);
            } else {
                // Passes the first participant's track, normally the current user after the
                // reordering in initOpponentsList, and the whole list to the service. The activity
                // then unbinds and closes. This needs mService connected and opponents non-empty.
                mService.showVideoWindow(opponents.get(0).getVideoTrack());
                mService.setVideoOpponents(opponents);
                if (isBind) {
                    unbindService(mConnection);
                    isBind = false;
                }
                finish();
            }
        } else {
            mService.showVideoWindow(opponents.get(0).getVideoTrack());
            mService.setVideoOpponents(opponents);
            if (isBind) {
                unbindService(mConnection);
                isBind = false;
            }
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is checked again because the user may have returned from settings without
        // allowing it, in which case the screen simply stays open.
        if (requestCode == REQUEST_CODE_CHECK_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    mService.showVideoWindow(opponents.get(0).getVideoTrack());
                    mService.setVideoOpponents(opponents);
                    if (isBind) {
                        unbindService(mConnection);
                        isBind = false;
                    }
                    finish();
                }
            }
        }

        // Works out which picked users are not yet participants by comparing IDs in a map. For
        // example, with opponents {A, B} and picks {A, B, C}, only C is invited and appended to
        // both lists.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_PEOPLE) {
            Log.e("TAG", "====onActivityResult");
            ArrayList<QBUser> selectedUsers = (ArrayList<QBUser>) data.getSerializableExtra(
                    "qb_users");

            //更新对话
            List<QBUser> addUsers = QbDialogUtils.getAddedUsers(currentDialog, selectedUsers);
            // The chat dialog's member list is updated only when the picker added someone not
            // already in the dialog.
            if (!addUsers.isEmpty()) {
                updateDialog(selectedUsers);
            }

            List<String> addOpponentIDs = new ArrayList();
            HashMap<String, QBUser> opponentsMap = new HashMap<>();
            for (QBUser tempUser : opponents) {
                opponentsMap.put(tempUser.getId(), tempUser);
            }
            for (QBUser temp : selectedUsers) {
                if (opponentsMap.get(temp.getId()) == null) {
                    addOpponentIDs.add(temp.getId());
                }
            }

            ArrayList<QBUser> addOpponentsList = dbManager.getUsersByIds(addOpponentIDs);
            Log.e(TAG, addOpponentsList.toString());
            // From here the new users are appended to the local lists and invited, whether or not
            // the dialog update above succeeds.
            isInvite = true;
            opponents.addAll(addOpponentsList);
            opponentIDs.addAll(addOpponentIDs);
            Log.d("----99addOpponentIDs", addOpponentIDs.toString());
            Log.d("----99opponentIDs", opponentIDs.toString());
            WeMeetingRTCManager.getInstance().inviteUser(addOpponentIDs);
        }
    }

    private void updateDialog(ArrayList<QBUser> selectedUsers) {
        QBChatDialog dialogToUpdate = currentDialog;
        // The dialog name is cleared before the update is sent. On success, the returned dialog
        // replaces currentDialog so later pickers see the new members.
        dialogToUpdate.setName(null);

        WeMeetingDialogManager.getInstance().updateDialogUsers(dialogToUpdate, selectedUsers, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog result, Bundle params) {
                Log.d("inviteToMeeting", "update Dialog success");
                currentDialog = result;
            }

            @Override
            public void onError(QBResponseException responseException, Bundle bundle) {
                if (responseException.getErrorCode() == 10004) {
                }
                // Any error, including code 10004, ends in a short toast with the server message.
                Toaster.shortToast(responseException.getMessage());
            }
        });
    }

    /**
     * Adds the same pixel gap on all four sides of each item, so two neighbouring items end up
     * twice that gap apart.
     */
    private class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public DividerItemDecoration(@NonNull Context context, @DimenRes int dimensionDivider) {
            this.space = context.getResources().getDimensionPixelSize(dimensionDivider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }

    private void hideCalling() {
        // Hiding turns the meeting into a floating window, which is why it goes through the
        // overlay permission check.
        checkDrawOverlayPermission();
    }

    private QBRTCSession getCurrentSession() {
        return currentSession;
    }

    // if call is hung up on either side, then all using actions should be finished
    public void hangUpCurrentSession() {
        if (getCurrentSession() != null) {
            Log.e(TAG, "Video HangUp =333 " + opponents.size());
            if (isBind) {
                unbindService(mConnection);
                isBind = false;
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

    private void setSpeakerEnabled(boolean isAudioEnabled) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Speakerphone uses MODE_NORMAL and earpiece uses MODE_IN_CALL, so the mode and the
            // speaker flag always change together.
            audioManager.setMode(isAudioEnabled ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(isAudioEnabled);
        }
    }

    private void setVideoEnabled(boolean isNeedEnableCam) {
        if (currentSession != null && currentSession.getMediaStreamManager() != null) {
            currentSession.getMediaStreamManager().setVideoEnabled(isNeedEnableCam);
        }
    }

    private void fillVideoView(QBRTCSurfaceView videoView, QBRTCVideoTrack videoTrack) {
        // The old renderer is detached first so the track stops drawing into a view it no longer
        // belongs to before it is bound to videoView.
        videoTrack.removeRenderer(videoTrack.getRenderer());
        videoTrack.addRenderer(new VideoRenderer(videoView));
        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        videoView.setMirror(true);
        videoView.requestLayout();
    }

    private void switchVideoView(int position) {
        fullScreenView.setVisibility(View.VISIBLE);
        // The previous full-screen track is detached before a new one is picked, so two tracks
        // never draw into the same view.
        if (fullScreenVideoTrack != null) {
            fullScreenVideoTrack.removeRenderer(fullScreenVideoTrack.getRenderer());
        }
        Log.e("fullScreenUser", opponents.size() + "---------" + opponents.get(0).getFullName());
        // position must be a valid index into opponents, otherwise get throws
        // IndexOutOfBoundsException.
        QBUser fullScreenUser = opponents.get(position);
        fullScreenVideoTrack = fullScreenUser.getVideoTrack();
        fillVideoView(fullScreenView, fullScreenVideoTrack);
    }

    private void switchCamera(CompoundButton view) {
        // Does nothing while the camera is turned off by the user or there is no media stream
        // manager.
        if (currentSession != null && cameraState != CameraState.DISABLED_FROM_USER) {
            QBMediaStreamManager mediaStreamManager = currentSession.getMediaStreamManager();
            if (mediaStreamManager != null) {
                // The camera on/off toggle stays disabled until the switch reports done or error,
                // so the camera cannot be turned off midway. Both outcomes re-enable it on the UI
                // thread, because the handler may be called on another thread.
                cameraToggle.setEnabled(false);
                mediaStreamManager.switchCameraInput(new QBMediaStreamManager.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean frontCamera) {
                        Log.d(TAG, "camera switched, bool = " + frontCamera);
                        isCurrentCameraFront = frontCamera;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateSwitchCameraIcon(view);
                                cameraToggle.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onCameraSwitchError(String error) {
                        Log.d(TAG, "camera switch error " + error);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cameraToggle.setEnabled(true);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Shows the front-camera icon when isCurrentCameraFront is true, otherwise the rear-camera
     * icon.
     */
    private void updateSwitchCameraIcon(CompoundButton item) {
        if (isCurrentCameraFront) {
            Log.d(TAG, "CameraFront now!");
            item.setButtonDrawable(R.drawable.video_camera_front);
        } else {
            Log.d(TAG, "CameraRear now!");
            item.setButtonDrawable(R.drawable.video_camera_main);
        }
    }

    private void toggleCamera(boolean isNeedEnableCam) {
        if (currentSession != null && currentSession.getMediaStreamManager() != null) {
            setVideoEnabled(isNeedEnableCam);
        }

        // Re-enables the camera toggle only when it is disabled and connectionEstablished is true.
        if (connectionEstablished && !cameraToggle.isEnabled()) {
            cameraToggle.setEnabled(true);
        }
    }

    @Override
    public void onLocalVideoTrackReceive(QBRTCSession qbrtcSession, QBRTCVideoTrack videoTrack) {
        Log.e(TAG, "onLocalVideoTrackReceive() run");
        // Marks the local view as full screen and stores the track by the current user's ID.
        localVideoTrack = videoTrack;
        isLocalVideoFullScreen = true;
        videoTrackMap.put(currentUser.getId(), localVideoTrack);

        //Save my videoTrack in opponents list
        int position = opponentIDs.indexOf(currentUser.getId());
        if (position != -1) {
            QBUser userForSave = opponents.get(position);
            userForSave.setVideoTrack(localVideoTrack);
            userForSave.setWaiting(false);
        }
    }

    @Override
    public void onRemoteVideoTrackReceive(QBRTCSession qbrtcSession, QBRTCVideoTrack videoTrack, String opponentsID) {
        Log.d(TAG, "onRemoteVideoTrackReceive for opponent= " + opponentsID);

        // The map replaces any earlier track for this ID, while the lists below gain a new entry
        // on every call, even for an ID already present.
        videoTrackMap.put(opponentsID, videoTrack);
        QBUser kurento = new QBUser();
        kurento.setId(opponentsID);
        kurento.setVideoTrack(videoTrack);
        kurento.setWaiting(false);
        // Inserts at index 1 of both lists, right behind the current user, whom initOpponentsList
        // moves to index 0. This needs opponents to hold at least one entry, or add(1, ...) throws
        // IndexOutOfBoundsException.
        opponents.add(1, kurento);
        opponentIDs.add(1, opponentsID);

        // Only the track whose ID is the literal "kurento" is drawn full screen. Other remote
        // tracks are stored but not rendered here.
        if ("kurento".equals(opponentsID)) {
            fillVideoView(fullScreenView, videoTrack);
        }
    }

    @Override
    public void onCallConnecting() {
    }

    @Override
    public void onCallStarted() {
        hideOutgoingScreen();
        // Starting the timer needs the service's start time, so this has no visible effect before
        // the service is connected.
        startTimer();
    }

    @Override
    public void onCallStopped() {
    }

    @Override
    public void onDisconnectedFromUser(String userId) {
        Log.d(TAG, "onDisconnectedFromUser = " + userId);
        // A disconnect only warns about call quality. Removal or hang-up happens in
        // onConnectionFailedWithUser.
        Toaster.shortToast("当前通话质量不佳");
    }

    /**
     * the connection between the local client and peer is closed
     * or disconnected for example
     */
    @Override
    public void onConnectionFailedWithUser(String userId) {
        Log.d(TAG, "onConnectionFailedWithUser = " + userId);
        if (currentSession == null) {
            Log.d(TAG, "currentSession = null onCallStopped");
            return;
        }
        // A failure reported for the own ID ends the call here.
        if (userId.equals(currentUser.getId())) {
            Toaster.shortToast("网络连接不稳定，通话已关闭");
            hangUpCurrentSession();
        } else {
            QBUser mUser = dbManager.getUserById(userId);
            // The same rule applies to every leave event below: with more than three entries,
            // counting the current user, only the leaving user is removed from both lists, and
            // with three or fewer the whole call ends locally. For example, 4 entries drop to 3,
            // and the next departure hangs up.
            if (opponents.size() > 3) {
                int position = opponentIDs.indexOf(userId);
                if (position != -1) {
                    opponents.remove(position);
                    opponentIDs.remove(position);
                    if (mUser != null) {
                        Toaster.shortToast(mUser.getFullName() + "网络连接不稳定，已退出会议");
                    }
                }
            } else {
                hangUpCurrentSession();
            }
        }
    }

    @Override
    public void onOpponentsListUpdated(ArrayList<QBUser> newUsers) {
        Log.d("UPDATE_USERS", "updateOpponentsList(), newUsers = " + newUsers);
    }

    @Override
    public void onUserBusy(QBRTCSession qbrtcSession, String userId) {
        Log.e(TAG, "Video onUserBusy = " + userId);
        QBUser mUser = dbManager.getUserById(userId);
        if (mUser != null) {
            Toaster.shortToast(getString(R.string.text_status_busy, mUser.getFullName()));
        }
        // Besides the local lists, the user is removed from the session's opponent lists so later
        // size checks and invites see the same set.
        if (opponents.size() > 3) {
            int position = opponentIDs.indexOf(userId);
            if (position != -1) {
                opponents.remove(position);
                opponentIDs.remove(position);
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
            }
        } else {
            hangUpCurrentSession();
        }
    }

    @Override
    public void onUserOutTime(QBRTCSession qbrtcSession, String userId) {
        Log.e(TAG, "Video onUserOutTime = " + userId);
        QBUser mUser = dbManager.getUserById(userId);
        if (mUser != null) {
            Toaster.shortToast(getString(R.string.text_status_no_answer, mUser.getFullName()));
        }
        // A timed-out user is removed the same way as a busy one, or ends the call when three or
        // fewer entries remain.
        if (opponents.size() > 3) {
            int position = opponentIDs.indexOf(userId);
            if (position != -1) {
                opponents.remove(position);
                opponentIDs.remove(position);
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
            }
        } else {
            hangUpCurrentSession();
        }
    }

    @Override
    public void onReceiveStartCount(QBRTCSession qbrtcSession, String userId) {
        Log.e(TAG, "Video onReceiveStartCount = " + userId);
    }

    @Override
    public void onUserNotAnswer(QBRTCSession qbrtcSession, String userId) {
        Log.e(TAG, "Video NotAnswer = " + userId);
        QBUser mUser = dbManager.getUserById(userId);
        if (mUser != null) {
            Toaster.shortToast(getString(R.string.text_status_no_answer, mUser.getFullName()));
        }
        // Same removal rule as onUserBusy, applied to a user who did not answer.
        if (opponents.size() > 3) {
            int position = opponentIDs.indexOf(userId);
            if (position != -1) {
                opponents.remove(position);
                opponentIDs.remove(position);
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
            }
        } else {
            hangUpCurrentSession();
        }
    }

    @Override
    public void onCallRejectByUser(QBRTCSession qbrtcSession, String userId, Map<String, String> map) {
        Log.e(TAG, "Video Reject = " + userId);
        QBUser mUser = dbManager.getUserById(userId);
        if (mUser != null) {
            Toaster.shortToast(getString(R.string.text_status_rejected, mUser.getFullName()));
        }
        // Same removal rule, applied after a rejection.
        if (opponents.size() > 3) {
            int position = opponentIDs.indexOf(userId);
            if (position != -1) {
                opponents.remove(position);
                opponentIDs.remove(position);
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
            }
        } else {
            hangUpCurrentSession();
        }
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession qbrtcSession, String userId, Map<String, String> map) {
        Log.e(TAG, "Video call Accept = " + qbrtcSession);

        // Marks the meeting as having invited members when the session reports new opponents at
        // the time someone accepts.
        if (currentSession.getNewOpponents() != null && currentSession.getNewOpponents().size() > 0) {
            isInvite = true;
        }
    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession qbrtcSession, String userId) {
        Log.e(TAG, "Video HangUp = " + userId);
        QBUser mUser = dbManager.getUserById(userId);
        if (mUser != null) {
            Toaster.shortToast(getString(R.string.text_status_hang_up, mUser.getFullName()));
        }
        Log.e(TAG, "Video HangUp =111 " + opponents.size());
        // Same removal rule: a remote hang-up shrinks a large meeting but ends a call with three
        // or fewer entries.
        if (opponents.size() > 3) {
            int position = opponentIDs.indexOf(userId);
            if (position != -1) {
                opponents.remove(position);
                opponentIDs.remove(position);
                currentSession.getOpponents().remove(userId);
                currentSession.getAllOpponents().remove(userId);
            }
        } else {
            Log.e(TAG, "Video HangUp =222 " + opponents.size());
            hangUpCurrentSession();
        }
    }

    @Override
    public void onReceiveInformFromUser(QBRTCSession qbrtcSession, String userId) {
        Log.e(TAG, "Video InviteInform = " + userId);
        // userId goes into the session's lists, but the local lists take all of the session's new
        // opponents. The cast needs getNewOpponents to return an ArrayList, otherwise it throws
        // ClassCastException.
        if (qbrtcSession.getNewOpponents().size() != 0) {
            currentSession.getOpponents().add(userId);
            currentSession.getAllOpponents().add(userId);
            ArrayList<String> addOpponentID = (ArrayList<String>) qbrtcSession.getNewOpponents();
            ArrayList<QBUser> addOpponentsList = dbManager.getUsersByIds(addOpponentID);
            opponents.addAll(addOpponentsList);
            opponentIDs.addAll(addOpponentID);
        }
    }

    @Override
    public void onReceiveJoin(QBRTCSession qbrtcSession, String userId) {
        Log.e(TAG, "Video onReceiveJoin = " + userId);
        // A joining user is appended to the session lists and the local lists with no check for an
        // existing entry. Only users found in the local database reach opponents.
        currentSession.getOpponents().add(userId);
        currentSession.getAllOpponents().add(userId);
        ArrayList<String> addOpponentID = new ArrayList<>();
        addOpponentID.add(userId);
        ArrayList<QBUser> addOpponentsList = dbManager.getUsersByIds(addOpponentID);
        opponents.addAll(addOpponentsList);
        opponentIDs.addAll(addOpponentID);
    }

    /**
     * 绑定服务
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CallingService.MyBinder binder = (CallingService.MyBinder) service;
            mService = binder.getService();
            Log.e("ServiceConnection==", "addServiceVideoTracksCallback");
            mService.addRTCSessionUserCallback(VideoMeetingActivity.this);
            mService.addCurrentCallStateCallback(VideoMeetingActivity.this);
            mService.addServiceVideoTracksCallback(VideoMeetingActivity.this);

            // Asks the service to remove its window, the counterpart of showVideoWindow used when
            // the screen was hidden.
            mService.removeWindow();

            // The list reload runs from a posted message on the main thread instead of inline in
            // the connection callback.
            Message message = serviceHandler.obtainMessage();
            message.what = 0x01;
            serviceHandler.sendMessage(message);
        }
    };
    /**
     * Created with no Looper argument while the activity object is constructed, so it handles
     * messages on the main thread.
     */
    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    startTimer();
                    if (mService != null && mService.getVideoOpponents() != null) {
                        Log.e(TAG, "initOpponentsList mService != null 1111111111111111");
                        // Replaces the lists built in onCreate with the service's copy whenever
                        // the service holds one, and rebuilds opponentIDs to match.
                        if (opponents != null) {
                            opponents.clear();
                        } else {
                            opponents = new ArrayList<>();
                        }
                        opponents.addAll(mService.getVideoOpponents());
                        opponentIDs = new ArrayList();
                        for (QBUser temp : opponents) {
                            opponentIDs.add(temp.getId());
                        }
                        // Reading index 1 needs the service list to hold at least two entries,
                        // otherwise get throws IndexOutOfBoundsException. When that entry is
                        // "kurento" with a track, it is drawn full screen again.
                        if (mService.getVideoOpponents().get(1) != null && "kurento".equals(mService.getVideoOpponents().get(1).getId())
                                && mService.getVideoOpponents().get(1).getVideoTrack() != null) {
                            fillVideoView(fullScreenView, mService.getVideoOpponents().get(1).getVideoTrack());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
