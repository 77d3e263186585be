/*
 * Runs the screen for a one-to-one video call that already exists as the current session in
 * WebRtcSessionManager, drawing the local and remote video tracks into two surface views. onCreate
 * binds CallingService, but the binding completes later, so onServiceConnected registers this
 * activity for session, call-state and track callbacks and then posts a message that restarts the
 * timer, rebuilds the opponent list from the service and redraws both views. The opponent list
 * keeps the signed-in user at index 0 and the other party at index 1, and most view code reads
 * those two slots. Busy, rejected, unanswered, hung-up or failed calls all end in
 * hangUpCurrentSession, which unbinds, stops the service and finishes. Hiding the call hands the
 * remote track and opponent list to the service's floating window before finishing, and that saved
 * list is what initOpponentsList restores on the next bind.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalbenia.im.core.utils.Consts;
import com.jalbenia.im.core.utils.PermissionsChecker;
import com.jalbenia.im.core.utils.QbDialogHolder;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UiUtils;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

/**
 * Implements the three callback interfaces that the bound service calls; they are registered in
 * onServiceConnected and removed in onDestroy, so callbacks reach only a live, bound activity.
 */
public class VideoCallingActivity extends CoreBaseActivity implements ServiceVideoTracksCallback,
		QBRTCSessionUserCallback, CurrentCallStateCallback {

	private static final String	TAG			= VideoCallingActivity.class.getSimpleName();

	private QBUser	currentUser;

	private QBRTCSurfaceView	remoteFullScreenVideoView;
	private QBRTCSurfaceView	localSmallVideoView;
	private LinearLayout ll_switch_camera;
	private ToggleButton		micToggle;
	private ToggleButton		speakerToggle;
	private ToggleButton		cameraToggle;
	private ToggleButton		cameraSwitch;
	private ImageView			handUpVideoCall;
	private ImageView			buttonHide;
	private View				outgoingOpponentsRelativeLayout;
	private View				layoutActionButton;

	/**
	 * True only between a successful bindService and the next unbindService; every unbind site
	 * checks and clears it, so unbindService runs at most once per binding.
	 */
	private boolean	isBind					= false;
	private Chronometer					timerChronometer;
	/**
	 * Stays null until onServiceConnected runs, which happens after onCreate returns, so onCreate
	 * cannot rely on it.
	 */
	private CallingService				mService;
	/**
	 * Index 0 is the signed-in user and index 1 is the other party; initOpponentsList, initViews
	 * and the avatar code all depend on that order.
	 */
	private ArrayList<QBUser>			opponents;
	private Activity mActivity;

	/**
	 * Id and user of the party shown in the full-screen view; both are taken from index 1 of the
	 * opponent list.
	 */
	private String							fullScreenUserId;
	private QBUser							fullScreenUser;
	private QBRTCVideoTrack					localVideoTrack;			// 自己的 track
	private QBRTCSession					currentSession;
	private WebRtcSessionManager			sessionManager;
	private ArrayList<String>				opponentIDs;
	private QbUsersDbManager				dbManager;
	private boolean							isLocalVideoFullScreen;
	private QBRTCTypes.QBConferenceType		qbConferenceType;
	private QBRTCVideoTrack					remoteVideoTrack;			// 对方的 track
	private boolean							connectionEstablished;
	private QBChatDialog currentDialog = null;
	private PermissionsChecker checker;

	/**
	 * Keyed by user id; the local and remote track callbacks each add their own entry.
	 */
	private Map<String, QBRTCVideoTrack>	videoTrackMap			= new HashMap<>();
	/**
	 * Matched in onActivityResult when the user returns from the overlay-permission settings
	 * screen.
	 */
	private static final int	REQUEST_CODE_CHECK_PERMISSION	= 1001;
	private static final int	REQUEST_CODE_SELECT_PEOPLE		= 1101;

	/**
	 * Stays NONE until the user first touches the camera toggle; switchCamera refuses to switch
	 * while it is DISABLED_FROM_USER.
	 */
	private CameraState	cameraState				= CameraState.NONE;

	/**
	 * Set in initFields: true when the conference type is MCU video or P2P video.
	 */
	private boolean	isVideoCall				= true;
	private boolean	isCurrentCameraFront	= true;

	private enum CameraState {
		NONE, DISABLED_FROM_USER, ENABLED_FROM_USER
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a service, start this screen,
	 * and REORDER_TO_FRONT brings an existing instance forward instead of stacking a second one.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, VideoCallingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = this;

		Intent intent = new Intent(this, CallingService.class);
		// The result only says whether binding began; the service itself arrives later through
		// mConnection.
		isBind = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		setContentView(R.layout.activity_video_calling);
		sessionManager = WebRtcSessionManager.getInstance(this);
		currentSession = sessionManager.getCurrentSession();
		// A failed signal send opens the warning dialog; the dialog is posted to the UI thread
		// because Android views can only be touched there.
		WeMeetingRTCManager.getInstance().setSignalSendListener(
				new SignalSendListener() {

					@Override
					public void onSendFailure() {
						// Skips the dialog once the activity is finishing, so no dialog is
						// attached to a window that is going away.
						if (!mActivity.isFinishing()) {
							VideoCallingActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showWarningDialog();
								}
							});
						}
					}
				});
		// With no active session there is nothing to show, so the binding is dropped and the
		// screen closes before any view is set up.
		if (currentSession == null) {
			Log.d(TAG, "currentSession = null onStart");
			if (isBind) {
				unbindService(mConnection);
				isBind=false;
			}
			// the service binds asynchronously, so it may not be connected yet
			if (mService != null) {
				mService.stopSelf();
			}
			finish();
		} else {
			// The order matters: initViews reads the opponents and fullScreenUser that initFields
			// builds, and initButtonsListener needs the views that initViews looks up.
			initFields();
			initViews();
			initButtonsListener();

			// 权限检查
			checker = new PermissionsChecker(getApplicationContext());
			checkPermission();
			// Asks for the camera permission at runtime when it has not been granted yet.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3002);
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch and has only a positive button,
	 * so confirming it is the only way out, and that hangs up and closes the call.
	 */
	private void showWarningDialog() {
		CommonDialog commonDialog = new CommonDialog(this,R.layout.change_userinfo_dialog);
		commonDialog.setTitle("您不是对方的好友，不能进行视频通话" );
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

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Callbacks are removed before unbinding so the service does not keep calling into a
		// destroyed activity.
		if (mService != null) {
			mService.removeRTCSessionUserCallback(this);
			mService.removeCurrentCallStateCallback(this);
			mService.removeServiceVideoTracksCallback(this);
		}
		if (isBind) {
			unbindService(mConnection);
			isBind = false;
		}
		super.onDestroy();
	}

	private void checkPermission() {
		if (checker.lacksPermissions(Consts.PERMISSIONS)) {
		}
	}

	private void initFields() {
		// currentUser and dbManager have to be set before initOpponentsList, which uses both when
		// it builds the list from the database.
		currentUser = IMManager.getCurrentUser();
		dbManager = QbUsersDbManager.getInstance(getApplicationContext());
		sessionManager = WebRtcSessionManager.getInstance(this);
		currentSession = sessionManager.getCurrentSession();
		initOpponentsList();
		qbConferenceType = currentSession.getConferenceType();

		timerChronometer = (Chronometer) _findViewById(R.id.timer_chronometer_action_bar);

		// Both checks compare against the session's conference type; any other type leaves
		// isVideoCall false.
		isVideoCall = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_VIDEO.equals(currentSession.getConferenceType())
				|| QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_VIDEO.equals(currentSession.getConferenceType());

	}

	// 提供后台回我界面时能够获取到 opponents
	private void initOpponentsList() {
		// When the service is connected and holds the list saved by the hide path, that list is
		// copied in place, keeping the order it was saved in.
		if (mService != null && mService.getVideoOpponents() != null) {
			// 还原出 opponents
			if (opponents != null) {
				opponents.clear();
			} else {
				opponents = new ArrayList<>();
			}
			opponents.addAll(mService.getVideoOpponents());
		} else {

			// Otherwise the list is built from the session's opponents plus the caller; the
			// HashSet drops the duplicate when the caller is also in the opponent ids.
			opponents = dbManager.getUsersByIds(currentSession.getOpponents());
			Set<QBUser> qbUserSet = new HashSet<>(opponents);
			qbUserSet.add(dbManager.getUserById(currentSession.getCallerID()));
			// A HashSet does not keep order, so the loop below has to move the signed-in user back
			// to index 0.
			opponents = new ArrayList<>(qbUserSet);

			// The loop breaks right after changing the list, so the iterator is never advanced
			// again after the change and raises no ConcurrentModificationException.
			Iterator<QBUser> iterator = opponents.iterator();
			while (iterator.hasNext()) {
				QBUser temp = iterator.next();
				if (temp.getId().equals(currentUser.getId())) {
					opponents.remove(temp);
					opponents.add(0, temp);
					break;
				}
			}
		}
		Log.d(TAG, "opponents: " + opponents.toString());

		// 初始化
		opponentIDs = new ArrayList<>();
		for (QBUser user : opponents) {
			opponentIDs.add(user.getId());
		}

		// Needs at least two users in the list; with only one, get(1) throws
		// IndexOutOfBoundsException.
		fullScreenUserId = opponentIDs.get(1);
		fullScreenUser = opponents.get(1);
		// From here on currentUser is the list's own object at index 0, the one whose track and
		// waiting fields the callbacks update.
		currentUser = opponents.get(0);
	}

	private void initViews() {
		remoteFullScreenVideoView = (QBRTCSurfaceView) _findViewById(R.id.remote_video_view);//远程视频
		localSmallVideoView = (QBRTCSurfaceView) _findViewById(R.id.local_video_view);//自己视频
		ll_switch_camera = (LinearLayout) findViewById(R.id.ll_switch_camera);
		localSmallVideoView.setVisibility(View.VISIBLE);
		initCorrectSizeForLocalView();
		// Draws the small local surface above the full-screen remote surface; without this the two
		// SurfaceViews can cover each other.
		localSmallVideoView.setZOrderMediaOverlay(true);

		cameraToggle = (ToggleButton) _findViewById(R.id.toggle_camera_close);
		cameraSwitch = (ToggleButton) _findViewById(R.id.toggle_camera_switch);
		speakerToggle = (ToggleButton) _findViewById(R.id.toggle_speaker);
		micToggle = (ToggleButton) _findViewById(R.id.toggle_mic);
		handUpVideoCall = (ImageView) _findViewById(R.id.button_hangup_call);
		buttonHide = (ImageView) _findViewById(R.id.button_hide);
		outgoingOpponentsRelativeLayout = _findViewById(R.id.layout_background_outgoing_screen);
		tvWait = (TextView) _findViewById(R.id.tv_wait);
		layoutActionButton = _findViewById(R.id.layout_action_buttons);

		// Runs before the avatar setup and needs the opponent list and full-screen user to be
		// ready.
		initVideoScreen();

		ImageView callerAvatarImageView = (ImageView) _findViewById(R.id.image_caller_avatar);
		TextView textAvatar = (TextView) _findViewById(R.id.default_avatar);
		TextView textOpponentName = (TextView) _findViewById(R.id.text_opponent_name);
		QBUser opponent = opponents.get(1);
		String name = QbDialogUtils.getUserName(null, opponent);
		textOpponentName.setText(name);

		// With no avatar URL but a name, a text avatar shows the last two characters, for example
		// "ABCD" becomes "CD", on a color picked from the hash of those characters.
		if (TextUtils.isEmpty(opponent.getAvatar()) && !TextUtils.isEmpty(name)) {
			if (name.length() > 2) {
				name = name.substring(name.length() - 2, name.length());
			}
			// If the text view's background is not a GradientDrawable, the cast throws, and the
			// catch still shows the text without a color.
			try {
				int color = UiUtils.getCircleColor(name.hashCode());
				GradientDrawable background = (GradientDrawable) textAvatar.getBackground();
				background.setColor(color);
				textAvatar.setText(name);
				callerAvatarImageView.setVisibility(View.GONE);
				textAvatar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				textAvatar.setText(name);
				callerAvatarImageView.setVisibility(View.GONE);
				textAvatar.setVisibility(View.VISIBLE);
			}

		} else {
			// This branch also runs when both avatar and name are empty, so Glide is then given an
			// empty avatar value.
			Glide.with(this).load(opponent.getAvatar()).into(callerAvatarImageView);
			callerAvatarImageView.setVisibility(View.VISIBLE);
			textAvatar.setVisibility(View.GONE);
		}
	}

	// 小窗口本地视频自适应缩放
	private void initCorrectSizeForLocalView() {
		ViewGroup.LayoutParams params = localSmallVideoView.getLayoutParams();
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int screenWidthPx = displaymetrics.widthPixels;
		Log.d(TAG, "screenWidthPx " + screenWidthPx);
		// Width is 30% of the screen and height is 1.5 times that, rounded by integer division:
		// 1080 px gives width 324 and height 162*3 = 486; an odd width of 325 also gives 486.
		params.width = (int) (screenWidthPx * 0.3);
		params.height = ((params.width / 2) * 3);
		localSmallVideoView.setLayoutParams(params);
	}

	private void startTimer() {
		// A start time of 0 means the call has not started, so the timer stays hidden; setBase
		// takes the SystemClock.elapsedRealtime time base, so videoStartTime has to be recorded in
		// it.
		if (mService != null && mService.videoStartTime != 0) {
			timerChronometer.setVisibility(View.VISIBLE);
			timerChronometer.setBase(mService.videoStartTime);
			timerChronometer.start();
		}
	}

	private void stopTimer() {
		// The timer is looked up in initFields, which never runs when there is no session, so it
		// may be null here.
		if (timerChronometer != null) {
			timerChronometer.stop();
		}
	}

	private void initButtonsListener() {
		micToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A checked mic toggle means muted, so the audio flag is the inverse.
				setAudioEnabled(!isChecked);
			}
		});

		handUpVideoCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the button at once so repeated taps do not start teardown again while
				// the first one runs.
				handUpVideoCall.setEnabled(false);
				handUpVideoCall.setActivated(false);
				// The RTC manager ends the call's signaling first, then the local teardown
				// unbinds, stops the service and finishes.
				WeMeetingRTCManager.getInstance().hangUpCurrentSession();
				hangUpCurrentSession();

				Log.d(TAG, "Call is stopped");
			}
		});

        cameraToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked toggle means the camera is off; the state is stored before
                // toggleCamera so a later switchCamera sees it.
                cameraState = isChecked ? CameraState.DISABLED_FROM_USER : CameraState.ENABLED_FROM_USER;
                toggleCamera(!isChecked);
            }
        });

        speakerToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSpeakerEnabled(isChecked);
            }
        });

        cameraSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on every change of the toggle; the checked value is ignored, and the icon
                // is set from the camera-switch result instead.
                switchCamera(buttonView);
            }
        });

        buttonHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "hide click");
                hideCalling();
            }
        });
    }

	/**
	 * Chooses between the waiting layout and the in-call layout. When the full-screen party is not
	 * the caller and is still flagged as waiting (the track callbacks clear that flag), the
	 * signed-in user placed the call: the waiting overlay shows and the local track fills the
	 * full-screen view. Otherwise the local track goes to the small view and the other party's
	 * track to the full-screen view.
	 */
	private void initVideoScreen() {
		if (!currentSession.getCallerID().equals(fullScreenUserId)
				&& fullScreenUser.isWaiting()) {
			Log.e(TAG, "currentUser.getVideoTrack() != null" + (currentUser.getVideoTrack() != null));
			// 被呼叫方等待接听页面
			outgoingOpponentsRelativeLayout.setVisibility(View.VISIBLE);
			// fillVideoView does nothing for a null track, so a view stays blank until its track
			// has arrived.
			fillVideoView(remoteFullScreenVideoView, currentUser.getVideoTrack());
		} else {
			outgoingOpponentsRelativeLayout.setVisibility(View.GONE);
			ll_switch_camera.setVisibility(View.VISIBLE);

			Log.e(TAG, "currentUser.getVideoTrack() == null" + (currentUser.getVideoTrack() == null));
			fillVideoView(localSmallVideoView, currentUser.getVideoTrack());
			fillVideoView(remoteFullScreenVideoView, fullScreenUser.getVideoTrack());
		}
	}

	private void hideOutgoingScreen() {
		outgoingOpponentsRelativeLayout.setVisibility(View.GONE);
		// tvWait is looked up in initViews, so this must run after initViews.
		tvWait.setVisibility(View.GONE);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.conversation_fragment, menu);
		MenuItem addOpponentItem = menu.findItem(R.id.button_add_opponent);
		// Keeps the last cached dialog whose id matches the session's dialog id; the add-opponent
		// item is hidden when none matches or the dialog is private.
		for (QBChatDialog qbChatDialog : QbDialogHolder.getInstance().getDialogList()) {
			if (qbChatDialog.getDialogId().equals(currentSession.getDialogID())) {
				currentDialog = qbChatDialog;
			}
		}
		if (currentDialog == null || currentDialog.getType().equals(QBDialogType.PRIVATE)) {
			addOpponentItem.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 对返回键的处理
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Below API 23 the overlay permission is granted at install, so the call moves straight to the
	 * floating window. From API 23 on, a missing permission opens the system settings page for
	 * this package and the move waits for onActivityResult; a granted one moves at once. Moving
	 * means the service shows the remote track in its window and keeps the opponents for the next
	 * bind, then this activity unbinds and finishes; mService has to be connected for this to
	 * work.
	 */
	public void checkDrawOverlayPermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 低于API 23的版本，不需要动态申请权限，安装时默认授予
			mService.showVideoWindow(fullScreenUser.getVideoTrack());
			// This saved list is the one initOpponentsList reads back through getVideoOpponents
			// when the activity binds again.
			mService.setVideoOpponents(opponents);
			if (isBind) {
				unbindService(mConnection);
				isBind = false;
			}
			finish();
			return;
		}
		if (!Settings.canDrawOverlays(this)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, REQUEST_CODE_CHECK_PERMISSION);
		} else {
			mService.showVideoWindow(fullScreenUser.getVideoTrack());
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
		// The result code is ignored because the settings screen does not report the grant;
		// canDrawOverlays is checked again, and if it is still denied the call stays on this
		// screen.
		if (requestCode == REQUEST_CODE_CHECK_PERMISSION) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(this)) {
					mService.showVideoWindow(fullScreenUser.getVideoTrack());
					mService.setVideoOpponents(opponents);
					if (isBind) {
						unbindService(mConnection);
						isBind = false;
					}
					finish();
				}
			}

		}
	}

	private void hideCalling() {
		// 隐藏使用此功能需要检测是否开启了 悬浮窗权限
		checkDrawOverlayPermission();
		Log.d(TAG, "hide click");
	}

	private QBRTCSession getCurrentSession() {
		return currentSession;
	}

	/**
	 * Does nothing without a session. Otherwise it unbinds first, then stops the service when
	 * connected, then finishes; it is reached from the hang-up button, the warning dialog and
	 * every call-ending callback.
	 */
	public void hangUpCurrentSession() {
		QBRTCSession session = getCurrentSession();
		if (session != null) {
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

	private void setAudioEnabled(boolean isAudioEnabled) {
		if (currentSession != null && currentSession.getMediaStreamManager() != null) {
			currentSession.getMediaStreamManager().setAudioEnabled(isAudioEnabled);
		}
	}

	private void setSpeakerEnabled(boolean isSpeakerEnabled) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			// Communication mode is kept for the call. The speakerphone flag picks the
			// loudspeaker or the earpiece.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(isSpeakerEnabled);
		}
	}

	// 是否关闭视频传输
	private void setVideoEnabled(boolean isVideoEnabled) {
		if (currentSession != null && currentSession.getMediaStreamManager() != null) {
			// The small local view is hidden while outgoing video is off and shown again when it
			// is turned back on.
			if (!isVideoEnabled)
				localSmallVideoView.setVisibility(View.GONE);
			else localSmallVideoView.setVisibility(View.VISIBLE);
			currentSession.getMediaStreamManager().setVideoEnabled(isVideoEnabled);
		}
	}

	/**
	 * A track is first detached from its current renderer, so moving it to another view leaves it
	 * feeding only one. It is then drawn aspect-fit and mirrored, the same for the local and the
	 * remote view.
	 */
	private void fillVideoView(QBRTCSurfaceView videoView, QBRTCVideoTrack videoTrack) {
		if (videoTrack != null) {
			if (videoTrack.getRenderer() != null) {
				videoTrack.removeRenderer(videoTrack.getRenderer());
			}
			videoTrack.addRenderer(new VideoRenderer(videoView));
			videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
			videoView.setMirror(true);
			videoView.requestLayout();
		}
	}

	private void switchVideoView(int position) {
		String tempId = fullScreenUserId;
		QBRTCVideoTrack tempVideoTrack = videoTrackMap.get(tempId);
		QBUser user = dbManager.getUserById(tempId);
		user.setWaiting(false);
		user.setVideoTrack(videoTrackMap.get(tempId));
		tempVideoTrack.removeRenderer(tempVideoTrack.getRenderer());
		fillVideoView(remoteFullScreenVideoView, videoTrackMap.get(fullScreenUserId));
	}

	private void switchCamera(final CompoundButton view) {
		if (currentSession != null && cameraState != CameraState.DISABLED_FROM_USER) {
			QBMediaStreamManager mediaStreamManager = currentSession.getMediaStreamManager();
			if (mediaStreamManager != null) {
				// The camera on/off toggle is locked while the switch runs and is unlocked on
				// success or error, so the camera cannot be turned off halfway through a switch.
				cameraToggle.setEnabled(false);

				mediaStreamManager.switchCameraInput(new QBMediaStreamManager.CameraSwitchHandler() {
					@Override
					public void onCameraSwitchDone(boolean bool) {
						Log.d(TAG, "camera switched, bool = " + bool);
						// The callback's flag is stored as the front-camera state and picks the
						// icon.
						isCurrentCameraFront = bool;
						VideoCallingActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateSwitchCameraIcon(view);
								cameraToggle.setEnabled(true);
							}
						});
					}

					@Override
					public void onCameraSwitchError(String s) {
						Log.d(TAG, "camera switch error " + s);
						// The camera callbacks post back to the UI thread before touching any
						// views.
						VideoCallingActivity.this.runOnUiThread(new Runnable() {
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

	private void updateSwitchCameraIcon(CompoundButton item) {
		if (isCurrentCameraFront) {
			Log.d(TAG, "CameraFront now!");
			item.setButtonDrawable(R.drawable.video_camera_front);
		} else {
			Log.d(TAG, "CameraRear now!");
			item.setButtonDrawable(R.drawable.video_camera_main);
		}
	}

	// 是否关闭摄像头
	private void toggleCamera(boolean isNeedEnableCam) {
		// Video is changed only when a stream manager exists; without one the toggle's state
		// changes but nothing is sent.
		if (currentSession != null && currentSession.getMediaStreamManager() != null) {
			setVideoEnabled(isNeedEnableCam);
		}
		if (connectionEstablished && !cameraToggle.isEnabled()) {
			cameraToggle.setEnabled(true);
		}
	}

	@Override
	public void onLocalVideoTrackReceive(QBRTCSession qbRtcSession, QBRTCVideoTrack videoTrack) {
		Log.d(TAG, "onLocalVideoTrackReceive() run");
		localVideoTrack = videoTrack;
		// Stores the local track under the signed-in user's id and clears that user's waiting
		// flag.
		videoTrackMap.put(currentUser.getId(), localVideoTrack);
		currentUser.setVideoTrack(localVideoTrack);
		currentUser.setWaiting(false);

		// If the remote track came first, the local track goes to the small view; otherwise it
		// fills the full-screen view until the remote track arrives.
		if (remoteVideoTrack != null) {
			fillVideoView(localSmallVideoView, localVideoTrack);
		} else {
			isLocalVideoFullScreen = true;
			fillVideoView(remoteFullScreenVideoView, localVideoTrack);
		}
	}

	@Override
	public void onRemoteVideoTrackReceive(QBRTCSession qbRtcSession, QBRTCVideoTrack videoTrack, String userID) {
		Log.d(TAG, "onRemoteVideoTrackReceive for opponent= " + userID);
		remoteVideoTrack = videoTrack;
		videoTrackMap.put(userID, remoteVideoTrack);
		fullScreenUser.setVideoTrack(remoteVideoTrack);
		fullScreenUser.setWaiting(false);
		fillVideoView(remoteFullScreenVideoView, remoteVideoTrack);

		// 如果本地视频track不为空 则显示在小 track中
		if (localVideoTrack != null) {
			currentUser.setVideoTrack(localVideoTrack);
			currentUser.setWaiting(false);
			fillVideoView(localSmallVideoView, localVideoTrack);
		}
	}

	@Override
	public void onCallConnecting() {

	}

	@Override
	public void onCallStarted() {
		// Shows the camera-switch row and the timer, removes the waiting overlay and starts
		// counting from the service's start time.
		ll_switch_camera.setVisibility(View.VISIBLE);
		timerChronometer.setVisibility(View.VISIBLE);

		hideOutgoingScreen();

		startTimer();
	}

	@Override
	public void onCallStopped() {

	}

	@Override
	public void onDisconnectedFromUser(String userId) {
		Log.d(TAG, "onDisconnectedFromUser = " + userId);
		// Only warns the user; the call continues.
		Toast.makeText(mActivity,"当前通话质量不佳",Toast.LENGTH_SHORT).show();
	}

	private TextView tvWait;

	@Override
	public void onConnectionFailedWithUser(String userId) {
		Log.d(TAG, "onConnectionFailedWithUser = " + userId);
		// With a session, the user is told, the timer stops and the call is torn down.
		if (currentSession == null) {
			Log.d(TAG, "currentSession = null onCallStopped");
		} else {
			Toast.makeText(mActivity,"网络连接不稳定，通话已关闭",Toast.LENGTH_SHORT).show();
			stopTimer();
			hangUpCurrentSession();
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The binder comes from CallingService, so the cast matches what that service returns.
			CallingService.MyBinder binder = (CallingService.MyBinder) service;
			mService = binder.getService();
			mService.addRTCSessionUserCallback(VideoCallingActivity.this);
			mService.addCurrentCallStateCallback(VideoCallingActivity.this);
			mService.addServiceVideoTracksCallback(VideoCallingActivity.this);
			// Removes the service's floating window, since the call is now shown in this activity
			// again.
			mService.removeWindow();
			// The refresh runs as a handler message on a later turn of the main loop, not inside
			// the connect callback.
			Message msg = serviceHandler.obtainMessage();
			msg.what = 1;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}
	};

	/**
	 * 如果开启悬浮窗后，需要重新刷新视频界面
	 */
	private Handler	serviceHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					startTimer();
					// With mService now set, initOpponentsList prefers the list the service saved,
					// then initVideoScreen redraws both views from it.
					initOpponentsList();
					initVideoScreen();
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onOpponentsListUpdated(ArrayList<QBUser> newUsers) {
		Log.d("UPDATE_USERS", "updateOpponentsList(), newUsers = " + newUsers);
	}

	/**
	 * Busy, timeout, no answer and reject all show the same busy message and end the call.
	 */
	@Override
	public void onUserBusy(QBRTCSession qbSession, String userid) {
		Log.e(TAG, "Video onUserBusy = " + userid);
		QBUser user = dbManager.getUserById(userid);
		Toast.makeText(mActivity, "对方正忙，请稍后发起通讯", Toast.LENGTH_SHORT).show();
		hangUpCurrentSession();
	}

	@Override
	public void onUserOutTime(QBRTCSession qbSession, String userid) {
		Log.e(TAG, "Video onUserOutTime = " + userid);
		QBUser user = dbManager.getUserById(userid);
		Toast.makeText(mActivity, "对方正忙，请稍后发起通讯", Toast.LENGTH_SHORT).show();
		hangUpCurrentSession();
	}

	@Override
	public void onReceiveStartCount(QBRTCSession qbSession, String userid) {
		// Only logged; nothing changes on screen.
		Log.e(TAG, "Video onReceiveStartCount = " + userid);
	}

	@Override
	public void onUserNotAnswer(QBRTCSession qbSession, String userid) {
		Log.e(TAG, "Video NotAnswer = " + userid);
		QBUser user = dbManager.getUserById(userid);
		Toast.makeText(mActivity, "对方正忙，请稍后发起通讯", Toast.LENGTH_SHORT).show();
		hangUpCurrentSession();
	}

	@Override
	public void onCallRejectByUser(QBRTCSession qbSession, String userid,
								   Map<String, String> map) {
		Log.e(TAG, "Video Reject = " + userid);
		QBUser user = dbManager.getUserById(userid);
		Toast.makeText(mActivity, "对方正忙，请稍后发起通讯", Toast.LENGTH_SHORT).show();
		hangUpCurrentSession();
	}

	@Override
	public void onCallAcceptByUser(QBRTCSession qbSession, String userid,
								   Map<String, String> map) {
		// Only logged; the UI moves on when onCallStarted arrives.
		Log.e(TAG, "Video call Accept = " + qbSession);
	}

	@Override
	public void onReceiveHangUpFromUser(QBRTCSession qbSession, String userid) {
		Log.e(TAG, "Video HangUp = " + userid);
		// The user has to be in the local database, since the message uses their full name.
		QBUser mUser = dbManager.getUserById(userid);
		Toaster.shortToast(getString(R.string.text_status_hang_up,
				mUser.getFullName()));
		// The other side has already hung up, so only the local teardown runs here.
		hangUpCurrentSession();
	}

	@Override
	public void onReceiveInformFromUser(QBRTCSession qbSession, String userid) {
		Log.e(TAG, "Video InviteInform = " + userid);
	}

	@Override
	public void onReceiveJoin(QBRTCSession qbSession, String userid) {

	}
}
