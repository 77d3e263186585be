/*
 * Lets the user pick contacts from the local user database to invite into a voice or video
 * meeting, then either hands the picks back to the calling screen or starts the call itself. The
 * static launchers pack flags, the chat dialog and earlier selections into the intent, and
 * onCreate reads them back before wiring the search box, letter side bar and confirm button.
 * buildUsersList loads and filters contacts and seeds the shared SelectedUsersHolder singleton,
 * whose size listener keeps both counters current. On confirm the selection count is checked
 * against a video or audio limit. The result is returned when the caller is already in a meeting
 * or supplied opponents; otherwise startCall merges the IDs, updates the dialog members and starts
 * the call service.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.WMClient;
import com.jalbenia.im.core.utils.PinyinComparator;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.utils.QbDialogUtils;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.ImsSelectUserAdapter;
import com.jalbenia.yixian.wisdomtravel.adapter.im.SelectedUsersHolder;
import com.jalbenia.yixian.wisdomtravel.app.MyApplication;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.jalbenia.yixian.wisdomtravel.utils.CollectionsUtils;
import com.jalbenia.yixian.wisdomtravel.weight.im.SideBar;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelectInviteToMeetingActivity extends BaseActivity {
    private static final String TAG = SelectInviteToMeetingActivity.class.getSimpleName();
    public static final String EXTRA_OPPONENTS = "opponents";
    public static final String EXTRA_QB_USERS = "qb_users";

    private static final String EXTRA_QB_DIALOG = "qb_dialog";
    private static final long CLICK_DELAY = TimeUnit.SECONDS.toMillis(2);
    private static final String EXTRA_IS_AUDIO = "is_audio";
    public static final String EXTRA_IS_VIDEO = "is_video";

    /**
     * Both bounds are inclusive. Video uses MAXIMUM_CHAT_OCCUPANTS_SIZE (8), while the audio
     * branches and labels use MAXIMUM_CHAT_OCCUPANTS_SIZE + 6 (14).
     */
    public static final int MINIMUM_CHAT_OCCUPANTS_SIZE = 1;
    public static final int MAXIMUM_CHAT_OCCUPANTS_SIZE = 8;
    private long lastClickTime = 0;
    private ArrayList<String> indexString = new ArrayList<>();
    private ArrayList<QBUser> usersList = new ArrayList<>();
    private ArrayList<QBUser> hasSelectedUsers = new ArrayList<>();
    private ArrayList<QBUser> opponents = new ArrayList<>();
    private ArrayList<String> hasInMeetingIds = new ArrayList<String>();
    /**
     * Count shown on the confirm and selected labels before the holder reports any size change. It
     * stays 0 when neither hasSelectedUsers nor opponents was passed in.
     */
    private int hasSelectedSize = 0;
    private ListView usersListView;
    private EditText editSearch;
    private TextView textSelectNum;
    private SideBar sideBar;
    private QbUsersDbManager dbManager;
    private ProgressBar progressBar;
    private ImsSelectUserAdapter usersAdapter;
    private boolean isVideo;
    private boolean hasInMeeting = false;
    private TextView textConfirm;
    private TextView textHint;
    private TextView pydialog;
    private QBChatDialog qbDialog;
    /**
     * Launches without expecting a result and without hasInMeetingIds. The list is cast to
     * Serializable here, so a non-serializable List throws ClassCastException, and onCreate later
     * casts it back to ArrayList.
     */
    public static void start(Context context, boolean isVideo, List<QBUser> hasSelectedUsers, QBChatDialog qbDialog, boolean hasInMeeting) {
        Intent intent = new Intent(context, SelectInviteToMeetingActivity.class);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("hasInMeeting", hasInMeeting);
        intent.putExtra("hasSelectedUsers", (Serializable) hasSelectedUsers);
        intent.putExtra(EXTRA_QB_DIALOG, qbDialog);
        context.startActivity(intent);
    }

    /**
     * Result-returning variant. hasInMeetingIds is only used when hasInMeeting is true, qbDialog
     * is non-null and no opponents extra is present; those IDs are then pre-marked in the adapter.
     */
    public static void startForResult(Activity activity, int code, boolean isVideo, List<QBUser> hasSelectedUsers, QBChatDialog qbDialog, boolean hasInMeeting, ArrayList<String> hasInMeetingIds) {
        Intent intent = new Intent(activity, SelectInviteToMeetingActivity.class);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("hasInMeeting", hasInMeeting);
        intent.putExtra("hasSelectedUsers", (Serializable) hasSelectedUsers);
        intent.putStringArrayListExtra("hasInMeetingIds", hasInMeetingIds);
        intent.putExtra(EXTRA_QB_DIALOG, qbDialog);
        activity.startActivityForResult(intent, code);
    }

    /**
     * This entry point stores the users under EXTRA_OPPONENTS.
     */
    public static void startForResult(Activity activity, int code, boolean isVideo, List<QBUser> opponents, QBChatDialog qbDialog) {
        // No hasInMeeting or hasSelectedUsers extras are set, so onCreate reads hasInMeeting as
        // false. The opponents branch is then taken both in buildUsersList and on confirm.
        Intent intent = new Intent(activity, SelectInviteToMeetingActivity.class);

        intent.putExtra(EXTRA_QB_DIALOG, qbDialog);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra(EXTRA_OPPONENTS, (Serializable) opponents);
        activity.startActivityForResult(intent, code);
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_on_meeting_users);
        qbDialog = (QBChatDialog) getIntent().getSerializableExtra(EXTRA_QB_DIALOG);
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        hasInMeeting = getIntent().getBooleanExtra("hasInMeeting", false);
        Log.e("hasInMeeting----yes0", String.valueOf(hasInMeeting));
        hasInMeetingIds = getIntent().getStringArrayListExtra("hasInMeetingIds");
        hasSelectedUsers = (ArrayList<QBUser>) getIntent().getSerializableExtra("hasSelectedUsers");
        opponents = (ArrayList<QBUser>) getIntent().getSerializableExtra(EXTRA_OPPONENTS);
        // hasSelectedUsers wins over opponents. With opponents the count is one less than the list
        // size, so 3 opponents initially show 2.
        if (hasSelectedUsers != null) {
            hasSelectedSize = hasSelectedUsers.size();
        }else if (opponents != null) {
            hasSelectedSize = opponents.size() - 1;
        }

        dbManager = QbUsersDbManager.getInstance(getApplicationContext());

        initTitle("邀请通讯录用户", false);
        setLeftCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textSelectNum = (TextView) _findViewById(R.id.text_select_num);
        textConfirm = (TextView) _findViewById(R.id.text_confirm);
        textHint = (TextView) _findViewById(R.id.text_hint);
        editSearch = (EditText) _findViewById(R.id.edit_search);
        // Every text edit reruns searchUser through textWatcher, so the list filters as the user
        // types.
        editSearch.clearFocus();
        editSearch.addTextChangedListener(textWatcher);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearchAction = false;
                // Only IME_ACTION_NEXT is treated as a search and consumed by returning true. Any
                // other action returns false, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    isSearchAction = true;
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    String serachText = editSearch.getText().toString();
                    searchUser(serachText);

                }

                return isSearchAction;
            }

        });
        editSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.requestFocus();
                // Hides the hint once the user taps into the search field.
                textHint.setVisibility(View.GONE);
            }
        });
        sideBar = (SideBar) _findViewById(R.id.sidrbar);
        pydialog = (TextView) _findViewById(R.id.dialog);
        progressBar = (ProgressBar) _findViewById(R.id.progress_select_users);
        usersListView = (ListView) _findViewById(R.id.list_select_users);
        Collections.sort(usersList, new PinyinComparator());
        // The adapter holds the same usersList instance, so the later clear/addAll calls in
        // buildUsersList and searchUser become visible after notifyDataSetChanged. The list is
        // still empty at this point.
        usersAdapter = new ImsSelectUserAdapter(this, usersList, !isVideo);
        usersListView.setAdapter(usersAdapter);

        textSelectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectUsersActivity.start(SelectInviteToMeetingActivity.this);
            }
        });


        textConfirm.setEnabled(true);
        textConfirm.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // The button is disabled first to block repeated
                                               // taps. Every branch that does not finish the screen
                                               // re-enables it, and onResume re-enables it as well.
                                               textConfirm.setEnabled(false);
                                               if (usersAdapter != null) {
                                                   // The selection is read from the shared
                                                   // SelectedUsersHolder, not from the adapter. The
                                                   // cast assumes the holder hands back an ArrayList.
                                                   ArrayList<QBUser> users = (ArrayList<QBUser>) SelectedUsersHolder.getInstance().getSelectedUsers();

                                                   if (isVideo) {  //视频邀请
                                                       // Example: 9 selected video users fail the upper
                                                       // bound and fall to the last else, which toasts the
                                                       // limit of 8.
                                                       if (users.size() >= MINIMUM_CHAT_OCCUPANTS_SIZE &&
                                                               users.size() <= MAXIMUM_CHAT_OCCUPANTS_SIZE) {
                                                           // Order matters: hasInMeeting is checked first, then
                                                           // a supplied opponents list, and only then is the
                                                           // call started here. That last case needs a dialog
                                                           // and a logged-in chat client.
                                                           if (hasInMeeting) {
                                                               Log.e("hasInMeeting----yes1", String.valueOf(users.size()));
                                                               passResultToCallerActivity();
                                                           } else if(opponents != null) {
                                                               Log.e("hasInMeeting----yes2", String.valueOf(users.size()));
                                                               passResultToCallerActivity();
                                                           } else if (qbDialog != null && isLoggedInChat()){
                                                               Log.e("hasInMeeting----yes3", String.valueOf(users.size()));
                                                               startCall(isVideo, hasSelectedUsers, users);
                                                           } else {
                                                               textConfirm.setEnabled(true);
                                                           }
                                                       } else if(users.size() < MINIMUM_CHAT_OCCUPANTS_SIZE){
                                                           textConfirm.setEnabled(true);
                                                           Toaster.shortToast(R.string.select_users_choose_users);
                                                       }else {
                                                           textConfirm.setEnabled(true);
                                                           Toaster.shortToast("人数超过限制，最多可选择" + MAXIMUM_CHAT_OCCUPANTS_SIZE + "人");
                                                       }
                                                   } else {   //音频
                                                       // Same precedence as the video branch, but with the
                                                       // audio ceiling of 14.
                                                       if (users.size() >= MINIMUM_CHAT_OCCUPANTS_SIZE &&
                                                               users.size() <= MAXIMUM_CHAT_OCCUPANTS_SIZE + 6) {

                                                           if (hasInMeeting) {
                                                               passResultToCallerActivity();
                                                           } else if (opponents != null) {
                                                               passResultToCallerActivity();
                                                           } else if (qbDialog != null && isLoggedInChat()) {
                                                               startCall(isVideo, hasSelectedUsers, users);
                                                           } else {
                                                               textConfirm.setEnabled(true);
                                                           }
                                                       } else if (users.size() < MINIMUM_CHAT_OCCUPANTS_SIZE) {
                                                           textConfirm.setEnabled(true);
                                                           Toaster.shortToast(R.string.select_users_choose_users);
                                                       } else if (users.size() > MAXIMUM_CHAT_OCCUPANTS_SIZE + 6) {
                                                           textConfirm.setEnabled(true);
                                                           Toaster.shortToast("人数超过限制，最多可选择" + (MAXIMUM_CHAT_OCCUPANTS_SIZE + 6) + "人");
                                                       }
                                                   }
                                               }
                                           }
                                       }
        );

        buildUsersList();
        initEvent();

    }

    /**
     * Returns the client's login state. On false it also shows an error toast and starts the
     * re-login attempt, so callers get that side effect.
     */
    private boolean isLoggedInChat() {
        if (!WMClient.getInstance().isLoggedIn()) {
            Toaster.shortToast(R.string.dlg_signal_error);
            tryReLoginToChat();
            return false;
        }
        return true;
    }


    private void tryReLoginToChat() {
        // Without a saved user nothing happens, and the caller simply gets false from
        // isLoggedInChat.
        if (sharedPrefsHelper.hasQbUser()) {
            QBUser qbUser = sharedPrefsHelper.getQbUser();
            WeMeetingRTCManager.getInstance().startCallService(qbUser);
        }
    }



    /**
     * Builds the callee ID list from the prior selection (passed as opponents) plus the newly
     * selected friends, with no duplicates. Example: prior [A non-friend, B friend] and selected
     * [B, C] give [A, B, C]; B is skipped in the first loop but added from the second.
     */
    private void startCall(boolean isVideoCall, ArrayList<QBUser> opponents, ArrayList<QBUser> selectedFriends) {
        ArrayList<String> opponentsList = new ArrayList<>();

        if (opponents != null && opponents.size() > 0) {
            for (QBUser qbUser : opponents) {

                // Only non-FRIEND users from the prior list are kept here. Friends enter solely
                // through selectedFriends.
                if (!qbUser.getType().equals(QBUserType.FRIEND)) {
                    opponentsList.add(qbUser.getId());
                }
            }
        }

        if (selectedFriends != null) {
            for (String id : CollectionsUtils.getIdsSelectedOpponents(selectedFriends)) {
                // contains() keeps an ID that is already present from being added twice.
                if (!opponentsList.contains(id)) {
                    opponentsList.add(id);
                }
            }
        }

        // Database users for the merged IDs are passed with the dialog to
        // QbDialogUtils.getAddedUsers. A non-empty result triggers an asynchronous member update.
        ArrayList<QBUser> addedUsers = (ArrayList<QBUser>) QbDialogUtils.getAddedUsers(qbDialog,
                QbUsersDbManager.getInstance(getApplicationContext()).getUsersByIds(opponentsList));
        if (!addedUsers.isEmpty()) {
            // updateDialog returns before the server replies, so the call below starts with the
            // current qbDialog rather than the updated one.
            updateDialog(addedUsers);
        }

        // Removes the current user's ID as an Object, which takes out its first occurrence and
        // does nothing if the ID is absent.
        opponentsList.remove(IMManager.getCurrentUser().getId());
        WeMeetingRTCManager.getInstance().startCall(opponentsList, isVideoCall, qbDialog);
        // The holder is cleared only after the call has been started. The member-selection screen
        // is then closed through its static instance, and this screen closes afterwards.
        SelectedUsersHolder.getInstance().clear();
        CallingService.start(this, false, isVideoCall, null, true);
        SelectDialogMemberActivity.selectDialogMemberActivity.finish();
        finish();
    }

    /**
     * Clears the dialog name before sending the new members. On success the returned dialog
     * replaces qbDialog; on error a toast shows the message.
     */
    private void updateDialog(ArrayList<QBUser> selectedUsers) {
        final QBChatDialog dialogToUpdate = qbDialog;
        dialogToUpdate.setName(null);
        WeMeetingDialogManager.getInstance().updateDialogUsers(dialogToUpdate, selectedUsers, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog result, Bundle params) {
                Log.d("inviteToMeeting", "update Dialog success");
                qbDialog = result;
            }

            @Override
            public void onError(QBResponseException responseException, Bundle params) {
                // Error code 10004 logs the user out through UserManager before the toast is
                // shown.
                if (responseException.getErrorCode() == 10004) {
                    UserManager.logout(MyApplication.getInstance(), TAG);
                }
                Toaster.shortToast(responseException.getMessage());
            }
        });
    }

    private void initEvent() {
        // 按字母跳转到列表对应位置
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = usersAdapter.getPositionForSection(s.charAt(0));
                // -1 means no entry starts with that letter, so the list position is left
                // unchanged.
                if (position != -1) {
                    usersListView.setSelection(position);
                }

            }
        });
    }

    @Override
    public void onSessionCreated(boolean success) {
    }

    @Override
    protected View getSnackbarAnchorView() {
        return findViewById(R.id.layout_root);
    }

    /**
     * The holder's contents are copied into a new list before clear(), so the clear does not empty
     * the result intent's extra.
     */
    private void passResultToCallerActivity() {

        Intent result = new Intent();           // 返回的数据
        ArrayList<QBUser> selectedUsers = new ArrayList<>(SelectedUsersHolder.getInstance().getSelectedUsers());
        result.putExtra(EXTRA_QB_USERS, selectedUsers);
        Log.e("select result", selectedUsers.toString());
        setResult(RESULT_OK, result);
        SelectedUsersHolder.getInstance().clear();
        finish();
    }

    private void buildUsersList() {
        //获取最新数据
        usersList.clear();
        usersList.addAll(dbManager.getAllUsers());
        // Index-based removal: i-- keeps the loop on the element that shifted into slot i. Without
        // it, two matching IDs next to each other would leave the second one in the list.
        for (int i=0; i<usersList.size(); i++){              //过滤三个固定ID的账号
            if("000000000000000999999997".equals(usersList.get(i).getId()) || "000000000000000999999999".equals(usersList.get(i).getId())
                    || "000000000000000999999998".equals(usersList.get(i).getId())){
                usersList.remove(usersList.get(i));
                i--;
            }
        }
        if (opponents != null) {
            // Removes non-FRIEND entries from the intent's opponents list in place. What remains
            // seeds the holder and is marked selected in the adapter.
            for (int i = 0; i < opponents.size(); i++) {
                if (!opponents.get(i).getType().equals(QBUserType.FRIEND)) {
                    opponents.remove(i);
                    i--;
                }
            }
            SelectedUsersHolder.getInstance().putUsers(opponents);
            usersAdapter.addSelectedUsers1(CollectionsUtils.getIdsSelectedOpponents(opponents));
        } else if (qbDialog != null) {
            // Both cases seed the holder with hasSelectedUsers, but only the in-meeting case marks
            // hasInMeetingIds in the adapter. When opponents and qbDialog are both null, the
            // holder is not seeded here.
            if (hasInMeeting) {
                SelectedUsersHolder.getInstance().putUsers(hasSelectedUsers);
                usersAdapter.addSelectedUsers1(hasInMeetingIds);
            } else {
                SelectedUsersHolder.getInstance().putUsers(hasSelectedUsers);
            }
        }

        // Example: a video invite with 3 prior selections shows 3 over a limit of 8; an audio
        // invite shows a limit of 14.
        textConfirm.setText("确定(" + hasSelectedSize + "/" + (isVideo ? MAXIMUM_CHAT_OCCUPANTS_SIZE : (MAXIMUM_CHAT_OCCUPANTS_SIZE + 6)) + ")");
        textSelectNum.setText("已选择：" + hasSelectedSize + "人");

        Collections.sort(usersList, new PinyinComparator());

        usersAdapter.notifyDataSetChanged();

        // Each call replaces the holder's listener, so later selection changes rewrite both labels
        // through changeNum with the same limit as above.
        SelectedUsersHolder.getInstance().setOnSizeChangeListener(new SelectedUsersHolder.OnSizeChangeListener() {
            @Override
            public void onSizeChange(int size) {
                changeNum(size, isVideo ? MAXIMUM_CHAT_OCCUPANTS_SIZE : (MAXIMUM_CHAT_OCCUPANTS_SIZE + 6));
            }
        });
    }

    /**
     * Only afterTextChanged does work. Every edit, including clearing the field, reloads the list
     * from the database.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            searchUser(s.toString());

        }
    };

    /**
     * Replaces the whole visible list with the database's keyword results and drops the same three
     * fixed IDs as buildUsersList. The selection holder is not touched, so selections survive a
     * search.
     */
    private void searchUser(String keyword) {
        usersList.clear();
        usersList.addAll(dbManager.getUsersByKeyword(keyword));
        Iterator<QBUser> iterator = usersList.iterator();
        while (iterator.hasNext()) {
            QBUser u = iterator.next();
            if("000000000000000999999997".equals(u.getId()) || "000000000000000999999999".equals(u.getId())
                    ||"000000000000000999999998".equals(u.getId())){
                // Iterator.remove deletes during iteration without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }

        Log.w("搜索的数据","搜索的数据数量"+usersList.size());
        Collections.sort(usersList, new PinyinComparator());
        usersAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables confirm when the screen returns to the foreground, for example after
        // SelectUsersActivity closes.
        textConfirm.setEnabled(true);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("SelectedUsers", SelectedUsersHolder.getInstance().getSelectedUsers().toString());
        finish();
    }

    /**
     * Writes both counters with the given count and limit; allNUm is 8 for video and 14 for audio.
     */
    public void changeNum(int num, int allNUm) {
        textConfirm.setText("确定(" + num + "/" + allNUm + ")");
        textSelectNum.setText("已选择：" + num + "人");
    }
}
