/*
 * Screen where the user confirms who joins a new meeting. The grid lists the current user followed
 * by the contacts held in the shared SelectedUsersHolder. Confirm accepts between 2 and 14
 * selected contacts and asks WeMeetingDialogManager to create a chat dialog from them, with
 * phone-only entries removed. The holder is cleared on cancel, on back and after a successful
 * create while chat is logged in, so selections do not leak into the next visit. startCall relies
 * on qbDialog, which only a successful create sets.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.WMClient;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.GridEditUsersAdapter;
import com.jalbenia.yixian.wisdomtravel.adapter.im.SelectedUsersHolder;
import com.jalbenia.yixian.wisdomtravel.app.MyApplication;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.jalbenia.yixian.wisdomtravel.utils.CollectionsUtils;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.util.ArrayList;
import java.util.List;

public class CreateMeetingActivity extends BaseActivity {
    public static final String ACTION_CREATE_DIALOG = "action_create_dialog";
    /**
     * Holds the most recently created instance and is cleared when that instance is destroyed.
     */
    public static CreateMeetingActivity createMeetingActivity;
    private static final String TAG = CreateMeetingActivity.class.getSimpleName();
    private static final int REQUEST_SELECT_PEOPLE = 174;
    private GridView gridView;
    private QBChatDialog qbDialog;
    private TextView textConfirm;

    public static void start(Context context) {
        Intent intent = new Intent(context, CreateMeetingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables confirm whenever the screen returns to the foreground. This covers the case
        // where the button was disabled by a create request that succeeded.
        textConfirm.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting);
        createMeetingActivity = this;

        initView();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance's
        // reference survives this one being destroyed.
        if (createMeetingActivity == this) {
            createMeetingActivity = null;
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared selection so the next meeting starts with an empty list.
        SelectedUsersHolder.getInstance().clear();
        finish();
    }

    private void initView() {
        // Passing false wires no back handler. setLeftCancel then swaps the back icon for a cancel
        // label that also clears the selection.
        initTitle("成员列表", false);
        setLeftCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedUsersHolder.getInstance().clear();
                finish();
            }
        });

        gridView = (GridView) _findViewById(R.id.grid_opponents);

        List<QBUser> meetingMember = new ArrayList<>();
        // The current user is shown first but does not count toward the limit. Selecting 2
        // contacts shows 3 members in the grid.
        meetingMember.add(IMManager.getCurrentUser());
        meetingMember.addAll(SelectedUsersHolder.getInstance().getSelectedUsers());
        GridEditUsersAdapter mAdapter = new GridEditUsersAdapter(this, meetingMember);
        mAdapter.setOnAddClickListener(new GridEditUsersAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
            }
        });
        gridView.setAdapter(mAdapter);

        textConfirm = (TextView) _findViewById(R.id.text_confirm);
        textConfirm.setEnabled(true);
        textConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while a request is in flight so repeated taps do not
                // create duplicate dialogs. It is re-enabled on a failed count check, on a failed
                // create and in onResume.
                textConfirm.setEnabled(false);
                List<QBUser> users = SelectedUsersHolder.getInstance().getSelectedUsers();
                // The count covers every selected entry, phone-only ones included, because
                // filtering happens later in createDialog. For example, 14 selections pass, 15 are
                // rejected and 1 is rejected.
                if (users.size() >= 2 &&
                        users.size() <= 14) {
                    createDialog(users);
                } else if (users.size() < 2) {
                    textConfirm.setEnabled(true);
                    Toaster.shortToast("请选择至少二位联系人");
                } else {
                    textConfirm.setEnabled(true);
                    Toaster.shortToast("人数超过限制，最多可选择14人");
                }
            }
        });
    }

    @Override
    protected View getSnackbarAnchorView() {
        return null;
    }

    @Override
    public void onSessionCreated(boolean success) {

    }

    private void createDialog(List<QBUser> selectedUsers) {
        List<QBUser> tempList = new ArrayList<>();
        // Phone-only contacts are left out of the dialog
        for (QBUser temp : selectedUsers) {
            if (!temp.getId().startsWith("phone:")) {
                tempList.add(temp);
            }
        }
        WeMeetingDialogManager.getInstance().createDialogWithSelectedUsers(tempList, new QBEntityCallback<QBChatDialog>() {

            @Override
            public void onSuccess(QBChatDialog dialog, Bundle args) {
                Log.d("meeting-----success", "--------------1");
                qbDialog = dialog;
                // The selection is cleared only when chat is logged in. Otherwise a toast is shown
                // and a re-login starts, and the selection is kept.
                if (isLoggedInChat()) {
                    SelectedUsersHolder.getInstance().clear();
                }
            }

            @Override
            public void onError(QBResponseException e, Bundle args) {
                Log.d("meeting----error",e.getMessage()+"-----------"+e.toString());
                textConfirm.setEnabled(true);
                // Error code 10004 logs the user out of the app before the error message is shown.
                if (e.getErrorCode() == 10004) {
                    UserManager.logout(MyApplication.getInstance(), TAG);
                }
                Toaster.shortToast(e.getMessage());
            }
        });
    }

    /**
     * Besides returning false when chat is not logged in, this shows a signal-error toast and
     * starts a re-login as side effects.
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
        // Re-login starts the call service with the stored user, and is skipped when no user is
        // stored.
        if (sharedPrefsHelper.hasQbUser()) {
            QBUser qbUser = sharedPrefsHelper.getQbUser();
            WeMeetingRTCManager.getInstance().startCallService(qbUser);
        }
    }

    /**
     * When opponents is null, the callees are the created dialog's occupants, so qbDialog must
     * already be set. The current user's id is removed so they do not call themselves.
     */
    private void startCall(boolean isVideoCall, ArrayList<QBUser> opponents) {
        ArrayList<String> opponentsList = new ArrayList<>();
        if (opponents == null) {
            opponentsList.addAll(qbDialog.getOccupants());
        } else {
            opponentsList.addAll(CollectionsUtils.getIdsSelectedOpponents(opponents));
        }
        opponentsList.remove(IMManager.getCurrentUser().getId());

        WeMeetingRTCManager.getInstance().startCall(opponentsList, isVideoCall,qbDialog);

        CallingService.start(this, false, isVideoCall, null, false);
    }

}
