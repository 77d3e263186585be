/*
 * Lets the user pick participants for a video or phone conference from the members of a chat
 * dialog, and returns the picks to the screen that opened it. onCreate reads the dialog, the video
 * flag and any IDs already in the meeting, then initView wires the search box, letter sidebar,
 * header entry and confirm button, and loads the members. A worker thread reads the member records
 * from the local database and hands them to a main-thread Handler, which sorts them by pinyin and
 * pre-selects anyone already in the meeting. Picks live in the shared SelectedUsersHolder, which
 * is rebuilt on each resume and cleared on cancel, back or returning a result. Confirm adds the
 * in-meeting users that were not picked, checks the count limits and returns the list under
 * EXTRA_QB_USERS.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.CoreApp;
import com.jalbenia.im.core.utils.PinyinComparator;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.db.NickNameDbHelper;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.ImsSelectUserAdapter;
import com.jalbenia.yixian.wisdomtravel.adapter.im.SelectedUsersHolder;
import com.jalbenia.yixian.wisdomtravel.weight.im.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelectDialogMemberActivity extends BaseActivity{

	/**
	 * Result extra key; its value is an ArrayList of QBUser built by passResultToCallerActivity.
	 */
	public static final String EXTRA_QB_USERS = "qb_users";
	public static final String EXTRA_IS_VIDEO = "is_video";
	/**
	 * Extra key for the IDs of users already in a meeting; onCreate drops the current user from
	 * this list.
	 */
	public static final String EXTRA_OPPONENTS = "opponents";
	private static final String EXTRA_QB_DIALOG = "qb_dialog";
	/**
	 * Limits are used with offsets: video allows up to 15-7 = 8 users, phone up to 15-1 = 14.
	 */
	public static final int MINIMUM_CHAT_OCCUPANTS_SIZE = 1;
	public static final int MAXIMUM_CHAT_OCCUPANTS_SIZE = 15;

	private long lastClickTime = 0;
	private static final long CLICK_DELAY = TimeUnit.SECONDS.toMillis(2);

	private ProgressBar progressBar;
	private EditText editSearch;
	private TextView textSelectNum;
	private TextView textConfirm;
	private TextView textHint;
	private TextView pydialog;
	private ArrayList<String> indexString = new ArrayList<String>();
	private SideBar sideBar;

	private ListView usersListView;
	private ImsSelectUserAdapter usersAdapter;
	/**
	 * Occupant IDs of the dialog without the current user; filled on the main thread before the
	 * worker thread reads them.
	 */
	private List<String> userIds = new ArrayList<String>();

	/**
	 * Backs the adapter and holds the current search result, a sorted subset of groupMembers.
	 */
	private ArrayList<QBUser> members = new ArrayList<QBUser>();
	/**
	 * Every member loaded for the dialog; each search filters from this list, so clearing the
	 * search brings all members back.
	 */
	private ArrayList<QBUser> groupMembers = new ArrayList<QBUser>();
	private View layoutWemeetingFriends;
	private View layoutLocalContacts;

	private boolean isFirstComeIn = true;

	private boolean isVideo;
	private boolean hasIms;
    /**
     * Null when the caller passed no opponents; hasInMeeting and the count then keep their
     * defaults of false and 0.
     */
    private ArrayList<String> hasInMeetingIds = new ArrayList<>();
    private int hasInMeetingUserNummber = 0;
    private boolean hasInMeeting = false;
    private QbUsersDbManager qbUsersDbManager;
	private QBChatDialog qbDialog;

	/**
	 * Passes no dialog or video extra, so the screen opens in video mode with no members listed.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, SelectDialogMemberActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Passes no opponents, so hasInMeetingIds stays null and no users are pre-selected.
	 */
	public static void startForResult(Activity activity, int code, boolean isVideo, QBChatDialog qbDialog) {
		Intent intent = new Intent(activity, SelectDialogMemberActivity.class);
		intent.putExtra(EXTRA_QB_DIALOG, qbDialog);
		intent.putExtra(EXTRA_IS_VIDEO, isVideo);
		activity.startActivityForResult(intent, code);
	}

	public static void startForResult(Activity activity, int code, boolean isVideo,ArrayList<String> opponents,QBChatDialog qbDialog) {
		Intent intent = new Intent(activity, SelectDialogMemberActivity.class);
		intent.putExtra(EXTRA_QB_DIALOG, qbDialog);
		intent.putExtra(EXTRA_IS_VIDEO, isVideo);
		intent.putStringArrayListExtra(EXTRA_OPPONENTS, opponents);
		activity.startActivityForResult(intent, code);
	}
    /**
     * Points to the live instance; onDestroy clears it only while it still points to that
     * instance, so an older instance cannot clear a newer one.
     */
    public static SelectDialogMemberActivity selectDialogMemberActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_users);
        qbUsersDbManager = QbUsersDbManager.getInstance(getApplicationContext());
        selectDialogMemberActivity = this;

		qbDialog = (QBChatDialog) getIntent().getSerializableExtra(EXTRA_QB_DIALOG);
        hasInMeetingIds = getIntent().getStringArrayListExtra(EXTRA_OPPONENTS);

        // The loop breaks right after remove, so the for-each iterator never advances over the
        // changed list, which would throw ConcurrentModificationException; only the first match is
        // removed.
        if(hasInMeetingIds != null && hasInMeetingIds.size() > 0) {
			for(String id : hasInMeetingIds){
				if(id.equals(IMManager.getCurrentUser().getId())){
					hasInMeetingIds.remove(id);
					break;
				}
			}
			hasInMeeting = true;
            // Example: opponents [A, me, B] become [A, B], so the count is 2 and the confirm label
            // later reads 2 out of 8 for video.
            hasInMeetingUserNummber =  hasInMeetingIds.size();
		}
		// Defaults to true, so a caller that omits the flag gets video mode and its limit of 8.
		isVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, true);

		hasIms = SharedPreferencesUtil.hasIms();
		initView();
	}

	private void initView(){
		initTitle(isVideo?"发起视频会议":"发起电话会议", false);
		setLeftCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared picks so they do not carry over into the next time a picker
				// opens.
				SelectedUsersHolder.getInstance().clear();
				finish();
			}
		});
		textSelectNum = (TextView) _findViewById(R.id.text_select_num);
		textConfirm = (TextView) _findViewById(R.id.text_confirm);
		textHint = (TextView) _findViewById(R.id.text_hint);
		editSearch = (EditText) _findViewById(R.id.edit_search);
		editSearch.clearFocus();
		editSearch.addTextChangedListener(textWatcher);
		// 监听搜索按钮的点击
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean result = false;
				// Only the IME "next" action runs the search; other actions return false, so the
				// editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					Log.w("点击到了", "点击到了======");
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
					// The text watcher already filters on each edit; this runs the same search
					// again after hiding the keyboard.
					searchUser(editSearch.getText().toString());
					result = true;
				}
				return result;
			}
		});
        editSearch.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                editSearch.requestFocus();
                textHint.setVisibility(View.GONE);
            }
        });

		sideBar = (SideBar)_findViewById(R.id.sidrbar);
		pydialog = (TextView)_findViewById(R.id.dialog);
		progressBar = (ProgressBar) _findViewById(R.id.progress_select_users);
		usersListView = (ListView) _findViewById(R.id.list_select_users);
		View header = LayoutInflater.from(this).inflate(R.layout.layout_select_user_head, null);
		layoutWemeetingFriends = header.findViewById(R.id.layout_wemeeting_friends);
		layoutLocalContacts = header.findViewById(R.id.layout_local_contacts);
		// The local contacts entry in the header stays hidden; only the friends entry is used.
		layoutLocalContacts.setVisibility(View.GONE);
		// The header is added before setAdapter, which older ListView versions require.
		usersListView.addHeaderView(header);
		// The adapter holds the members list itself, so changes to members appear after
		// notifyDataSetChanged.
		usersAdapter = new ImsSelectUserAdapter(this, members, !isVideo);
		usersListView.setAdapter(usersAdapter);
		textSelectNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectUsersActivity.start(SelectDialogMemberActivity.this);
			}
		});
		layoutWemeetingFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (usersAdapter != null) {
                    // Adds to the picks any in-meeting user not picked already. Example: picks [A,
                    // C] and in-meeting [A, B] give [A, C, B].
                    List<QBUser> users = usersAdapter.getSelectedUsers();
                    if(hasInMeetingIds != null && users != null) {
                        List<QBUser> hasInMeetingUsers = qbUsersDbManager.getUsersByIds(hasInMeetingIds);
                        for(QBUser qbUser : users){
                            for(int i=0;i < hasInMeetingUsers.size();i++){
                                if(!hasInMeetingUsers.get(i).getId().equals(qbUser.getId())) {
                                } else{
                                    hasInMeetingUsers.remove(i);
                                    // Steps i back after a removal so the element that moved into
                                    // slot i is also checked.
                                    i--;
                                }
                            }
                        }
                        users.addAll(hasInMeetingUsers);
                    }
					users.remove(IMManager.getCurrentUser());
                    Log.d("hasSelectedUsers", users.toString());
                    // With in-meeting users the invite screen opens for result 999, and
                    // onActivityResult passes that result on; otherwise it opens with no result
                    // expected.
                    if(hasInMeeting){
                        Log.e("hasInMeeting----yes", users.toString());
                        SelectInviteToMeetingActivity.startForResult(SelectDialogMemberActivity.this,999,isVideo,users,qbDialog,hasInMeeting,hasInMeetingIds);
                    }else {
                        Log.e("hasInMeeting----no", users.toString());
                        SelectInviteToMeetingActivity.start(SelectDialogMemberActivity.this,isVideo,users,qbDialog,hasInMeeting);
                    }
				}
			}
		});
		textConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (usersAdapter != null) {
                    List<QBUser> users = usersAdapter.getSelectedUsers();
					if(hasInMeetingIds != null && users != null){
						List<QBUser> hasInMeetingUsers = qbUsersDbManager.getUsersByIds(hasInMeetingIds);
						for(QBUser qbUser : users){
							for(int i=0;i < hasInMeetingUsers.size();i++){
								if(!hasInMeetingUsers.get(i).getId().equals(qbUser.getId())) {
								} else{
									hasInMeetingUsers.remove(i);
									i--;
								}
							}
						}
						users.addAll(hasInMeetingUsers);
					}
					// Video accepts 1 to 15-7 = 8 users and phone accepts 1 to 14. The video toast shows
					// 15-7 = 8, and the counter caps are 8 and 14.
					if(isVideo) {
						if (users.size() >= MINIMUM_CHAT_OCCUPANTS_SIZE
								&& users.size() <= MAXIMUM_CHAT_OCCUPANTS_SIZE-7) {
							passResultToCallerActivity();
						} else if (users.size() < MINIMUM_CHAT_OCCUPANTS_SIZE) {
							// Leaves the button enabled so the user can change the picks and try
							// again.
							textConfirm.setEnabled(true);
							Toaster.shortToast(R.string.select_users_choose_users);
						} 
						else if(users.size() > MAXIMUM_CHAT_OCCUPANTS_SIZE-7){
							textConfirm.setEnabled(true);
							Toaster.shortToast("人数超过限制，最多可选择"+(MAXIMUM_CHAT_OCCUPANTS_SIZE-7)+"人");
						}
					} else{
							if (users.size() >= MINIMUM_CHAT_OCCUPANTS_SIZE
									&& users.size() <= MAXIMUM_CHAT_OCCUPANTS_SIZE-1) {
								passResultToCallerActivity();
							} else if (users.size() < MINIMUM_CHAT_OCCUPANTS_SIZE) {
								textConfirm.setEnabled(true);
								Toaster.shortToast(R.string.select_users_choose_users);
							} 
							else if(users.size() > MAXIMUM_CHAT_OCCUPANTS_SIZE-1){
								textConfirm.setEnabled(true);
								Toaster.shortToast("人数超过限制，最多可选择"+(MAXIMUM_CHAT_OCCUPANTS_SIZE-1)+"人");
							}
						}
					}
			}
		});
		initEvent();
		loadUsersFromDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The contacts picked on the invite screen (code 999) go on to the meeting.
		if (requestCode == 999 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void initEvent(){
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){

			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first user under the touched letter; -1 means no user has that
				// letter and the list stays put.
				int position = usersAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					usersListView.setSelection(position);
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SelectedUsersHolder.getInstance().setOnSizeChangeListener(new SelectedUsersHolder.OnSizeChangeListener(){

			@Override
			public void onSizeChange(int size) {
				Log.w("putuser","onSizeChange:" + size);
				// The counter caps, 8 for video and 14 for phone, match the limits the confirm
				// button enforces.
				changeNum(size, isVideo ? 8 : 14);
			}
		});
		usersAdapter.reSetOnUserChangeListener();
		List<QBUser> selectUsers = new ArrayList<QBUser>();
		List<String> user = new ArrayList<String>();
		// Takes the holder's picks, then empties both the holder and the adapter's picks so they
		// can be rebuilt from that list.
		selectUsers = SelectedUsersHolder.getInstance().getSelectedUsers();
		user = usersAdapter.getInitiallySelectedUsers();
		SelectedUsersHolder.getInstance().clearQbUserSparseArray();
		usersAdapter.clearSelectedUsers();

		// Puts each pick back except the logged-in user; any exception stops the remaining users
		// from being added back and is only printed.
		try{
			for(QBUser qb : selectUsers){
				if(!qb.getId().equals(SharedPreferencesUtil.getQbUser().getId())) {
					SelectedUsersHolder.getInstance().putUser(qb);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
        usersAdapter.notifyDataSetChanged();
        textConfirm.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		if (selectDialogMemberActivity == this) {
			selectDialogMemberActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSessionCreated(boolean success) {

	}

	@Override
	protected View getSnackbarAnchorView() {
		return findViewById(R.id.layout_root);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes the screen; the holder is cleared so picks do not
		// leak into the next visit.
		SelectedUsersHolder.getInstance().clear();
		finish();
	}

	private void passResultToCallerActivity(ArrayList<QBUser> selectedUsers) {
		Intent result = new Intent();
		result.putExtra(EXTRA_QB_USERS, selectedUsers);
		setResult(RESULT_OK, result);
		SelectedUsersHolder.getInstance().clear();
		finish();
	}

	private void passResultToCallerActivity() {
		Intent result = new Intent();
		// Copies the adapter's list so that adding in-meeting users does not change the adapter's
		// own picks.
		ArrayList<QBUser> selectedUsers = new ArrayList<>(usersAdapter.getSelectedUsers());
        if(hasInMeetingIds != null && selectedUsers != null){
            List<QBUser> hasInMeetingUsers = qbUsersDbManager.getUsersByIds(hasInMeetingIds);
            for(QBUser qbUser : selectedUsers){
                for(int i=0;i < hasInMeetingUsers.size();i++){
                    if(!hasInMeetingUsers.get(i).getId().equals(qbUser.getId())) {
                    } else{
                        hasInMeetingUsers.remove(i);
                        i--;
                    }
                }
            }
            selectedUsers.addAll(hasInMeetingUsers);
        }
        result.putExtra(EXTRA_QB_USERS, selectedUsers);
		setResult(RESULT_OK, result);
		// The holder is cleared after the result is set, so the caller gets the list and the next
		// picker starts empty.
		SelectedUsersHolder.getInstance().clear();
		finish();
	}

	private void loadUsersFromDialog() {
		isFirstComeIn = false;
		// Only the startForResult overloads put the dialog extra; opened by start(Context), the
		// screen lists no dialog members.
		QBChatDialog dialog =(QBChatDialog)getIntent().getSerializableExtra(EXTRA_QB_DIALOG);
		
		if (dialog != null) {
			// Occupants are user ID strings, the same key the database lookups use.
			userIds.addAll(dialog.getOccupants());
		}
		// Removes only the first entry equal to the current user's ID.
		userIds.remove(IMManager.getCurrentUser().getId());
		// The Handler is created on the main thread, so handleMessage runs there. members, which
		// backs the adapter, is only changed on that thread while the worker fills its own list.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// groupMembers keeps the full set for later searches; members gets a
					// pinyin-sorted copy for display.
					groupMembers.clear();
					groupMembers.addAll((ArrayList<QBUser>) msg.obj);
					members.clear();
					members.addAll(groupMembers);
					Log.d("members",members.toString());
					Collections.sort(members, new PinyinComparator());
                    if(hasInMeetingIds != null) {
                        Log.d("hasInMeetingIds", hasInMeetingIds.toString());
                        // In-meeting users are marked in both the shared holder and the adapter,
                        // so they show as checked when the list first appears.
                        SelectedUsersHolder.getInstance().putUsers(qbUsersDbManager.getUsersByIds(hasInMeetingIds));
                        usersAdapter.addSelectedUsers1(hasInMeetingIds);
                    }
					// The first label uses the in-meeting count, e.g. 2 of 14 for a phone call,
					// until the holder's size listener updates it.
					textConfirm.setText("确定(" +hasInMeetingUserNummber + "/" + (isVideo ? 8 : 14) + ")");
					SelectedUsersHolder.getInstance().setOnSizeChangeListener(new SelectedUsersHolder.OnSizeChangeListener() {
						@Override
						public void onSizeChange(int size) {
							changeNum(size, (isVideo ? 8 : 14));
						}
					});
					usersAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};

		new Thread(new Runnable(){

			@Override
			public void run() {
				ArrayList<QBUser> users = new ArrayList<QBUser>();

				// Runs off the main thread; IDs with no local record are skipped, so the list can
				// be shorter than userIds.
				for(int i=0;i<userIds.size();i++){
					QBUser temp = qbUsersDbManager.getUserById(userIds.get(i));
					if (temp != null) {
						// Sets the nickname stored for this user in this dialog onto the record
						// before it is shown.
						String nickName = NickNameDbHelper.getInstance(CoreApp.getInstance()).queryNickName(qbDialog.getDialogId(), temp.getId());
						temp.setNickName(nickName);
						users.add(temp);
					}
				}

				// what = 1 matches the only case the Handler acts on; other values are ignored.
				Message message = mHandler.obtainMessage();
				message.what = 1;
				message.obj = users;
				mHandler.sendMessage(message);
			}

		}).start();
	}

	/**
	 * Updates the confirm button text and the picked-count text together from the same count.
	 */
	public void changeNum(int num, int allNum){
		textConfirm.setText("确定(" + num + "/" + allNum + ")");
		textSelectNum.setText("已选择："+ num + "人");
	}

	private void searchUser(String keyword) {
		// An empty or whitespace-only keyword restores the full sorted list.
		if("".equals(keyword.trim())){
			members.clear();
			members.addAll(groupMembers);
			Collections.sort(members, new PinyinComparator());
			usersAdapter.notifyDataSetChanged();
		} else {
			members.clear();
			for (QBUser qb : groupMembers) {
				// Case-sensitive substring match on pinyin, full name or phone, skipping null
				// fields; e.g. "138" matches phone 13800001111.
				if ((qb.getFullNamePinyin() != null && qb.getFullNamePinyin().contains(keyword))
						|| (qb.getFullName() != null && qb.getFullName().contains(keyword))
						|| (qb.getPhone() != null && qb.getPhone().contains(keyword))) {
					members.add(qb);
				}
			}
            Log.w("搜索的数据","搜索的数据数量"+members.size());
			Collections.sort(members, new PinyinComparator());
			usersAdapter.notifyDataSetChanged();
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, so the list filters as the user types.
			searchUser(s.toString());
		}
	};

}
