/*
 * Application-facing entry point for dialog operations: create, rename, change members, mute, pin,
 * hide, mark read, leave, fetch by id and sync the dialog list. Requests go through DialogRequests
 * or DialogManager. On success, the mute and pin methods copy the change into the local database,
 * into the current user held by IMManager and into the QBUser saved in shared preferences, and
 * only then call back. init must run before any call that uses appContext, because the database
 * manager and logout receive that context. The rename, mute and pin error handlers log the user
 * out on error code 10004 before passing the error on.
 */
package com.jalbenia.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBSynsDialogList;

import internet.callback.QBEntityCallback;
import internet.callback.QbEntityCallbackWrapper;
import internet.exception.QBResponseException;
import internet.request.QBRequestGetBuilder;
import internet.request.QBRequestUpdateBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话管理
 * <p>
 * 1、创建群聊 2、更新群聊名称 3、消息免打扰 4、消息置顶
 */
public class WeMeetingDialogManager {
    public static final int CHAT_HISTORY_ITEMS_PER_PAGE = 50;
    public static final int DIALOG_ITEMS_PER_PAGE = 100;
    static final String logTag = WeMeetingDialogManager.class.getSimpleName();
    public final static String action = "com.jalbenia.action.changeNum";

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static WeMeetingDialogManager instance = null;

    /**
     * Application context set by init; it stays null until init runs.
     */
    Context appContext = null;

    private WeMeetingDialogManager() {

    }

    /**
     * Singleton
     *
     * @return WeMeetingDialogManager instance
     */
    public static WeMeetingDialogManager getInstance() {
        if (instance == null)
            instance = new WeMeetingDialogManager();

        return instance;
    }

    /**
     * Init method
     *
     * @param context Context
     */
    public void init(Context context) {
        // Holding the application context instead of the given one means this long-lived object
        // does not keep an activity alive.
        appContext = context.getApplicationContext();
    }


    /**
     * Create new for requested users dialog
     *
     * @param selectedUsers selectedUsers
     * @param callback      callback
     */
    public void createDialogWithSelectedUsers(List<QBUser> selectedUsers, final QBEntityCallback<QBChatDialog> callback) {
        // A null list logs and returns without calling callback.
        if (selectedUsers == null) {
            Log.e("createDialogError", "创建会话失败1");
            return;
        }
        DialogRequests.getInstance().createDialog(selectedUsers, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog result, Bundle params) {
                // The new dialog is saved locally and its id is removed from the current user's
                // hidden dialogs before callback is told.
                QbDialogDbManager.getInstance(appContext).saveDialog(result);
                IMManager.getCurrentUser().removeHideDialog(result.getDialogId());
                callback.onSuccess(result, params);
            }

            @Override
            public void onError(QBResponseException responseException, Bundle params) {
                callback.onError(responseException, params);
            }
        });
    }

    public void updateDialogName(QBChatDialog dialog, String newName, final QBEntityCallback<QBChatDialog> callback) {
        DialogRequests.getInstance().renameDialog(dialog, newName, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle params) {
                // The renamed dialog is stored locally only after the server accepts the change.
                QbDialogDbManager.getInstance(appContext).saveDialog(dialog);
                callback.onSuccess(dialog, params);
            }

            @Override
            public void onError(QBResponseException responseException, Bundle params) {
                // Error code 10004 logs the user out. Each method uses a different tag suffix, so
                // the logout source can be told apart.
                if (responseException.getErrorCode() == 10004) {
                    UserManager.logout(appContext, logTag + "--1");
                }
                callback.onError(responseException, params);
            }
        });
    }

    public void updateDialogUsers(QBChatDialog updateDialog, List<QBUser> users, final QBEntityCallback<QBChatDialog> callback) {
        // Passes straight through; unlike rename, no local database update happens here.
        DialogRequests.getInstance().updateDialogUsers(updateDialog, users, callback);
    }

    /**
     * 设置消息免打扰
     */
    public void setDialogMute(final QBChatDialog dialog, final QBEntityCallback callback) {
        DialogManager.getInstance().muteDialog(dialog, new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {
                // Mute state is written to four places in this order: the dialog object, the local
                // database, the current user held by IMManager, and the QBUser in shared
                // preferences. The stored user is read, changed and saved back so the change
                // persists.
                dialog.setMute(true);
                QbDialogDbManager.getInstance(appContext).updateDialogIsMute(dialog.getDialogId(), true);
                IMManager.getCurrentUser().addMuteDialog(dialog.getDialogId());
                QBUser qbUser = SharedPreferencesUtil.getQbUser();
                qbUser.addMuteDialog(dialog.getDialogId());
                SharedPreferencesUtil.saveQbUser(qbUser);
                callback.onSuccess(o, bundle);
            }

            @Override
            public void onError(QBResponseException e, Bundle bundle) {
                if (e.getErrorCode() == 10004) {
                    UserManager.logout(appContext, logTag + "--2");
                }
                // The caller is told first, and a toast with the error message is shown
                // afterwards.
                callback.onError(e, bundle);
                Toaster.shortToast(e.getMessage());
            }
        });
    }

    public void cancelDialogMute(final QBChatDialog dialog, final QBEntityCallback callback) {
        DialogManager.getInstance().unmuteDialog(dialog, new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {
                // Mirrors setDialogMute, clearing the flag in the same four places.
                dialog.setMute(false);
                QbDialogDbManager.getInstance(appContext).updateDialogIsMute(dialog.getDialogId(), false);
                IMManager.getCurrentUser().removeMuteDialog(dialog.getDialogId());
                QBUser qbUser = SharedPreferencesUtil.getQbUser();
                qbUser.removeMuteDialog(dialog.getDialogId());
                SharedPreferencesUtil.saveQbUser(qbUser);
                callback.onSuccess(o, bundle);
            }

            @Override
            public void onError(QBResponseException e, Bundle bundle) {
                if (e.getErrorCode() == 10004) {
                    UserManager.logout(appContext, logTag + "--3");
                }
                callback.onError(e, bundle);
                Toaster.shortToast(e.getMessage());
            }
        });
    }

    public void putDialogTop(final QBChatDialog dialog, final QBEntityCallback callback) {
        DialogManager.getInstance().pinDialog(dialog, new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {
                // Pinning records the top flag in the same four places as muting, before calling
                // back.
                dialog.setTop(true);
                QbDialogDbManager.getInstance(appContext).updateDialogIsTop(dialog.getDialogId(), true);
                IMManager.getCurrentUser().addTopDialog(dialog.getDialogId());
                QBUser qbUser = SharedPreferencesUtil.getQbUser();
                qbUser.addTopDialog(dialog.getDialogId());
                SharedPreferencesUtil.saveQbUser(qbUser);
                callback.onSuccess(o, bundle);
            }

            @Override
            public void onError(QBResponseException e, Bundle bundle) {
                if (e.getErrorCode() == 10004) {
                    UserManager.logout(appContext, logTag + "--4");
                }
                callback.onError(e, bundle);
                Toaster.shortToast(e.getMessage());
            }
        });
    }

    public void cancelDialogTop(final QBChatDialog dialog, final QBEntityCallback callback) {
        DialogManager.getInstance().unpinDialog(dialog, new QBEntityCallback() {
            @Override
            public void onSuccess(Object o, Bundle bundle) {
                // Clears the top flag in the four places that putDialogTop sets it.
                dialog.setTop(false);
                QbDialogDbManager.getInstance(appContext).updateDialogIsTop(dialog.getDialogId(), false);
                IMManager.getCurrentUser().removeTopDialog(dialog.getDialogId());
                QBUser qbUser = SharedPreferencesUtil.getQbUser();
                qbUser.removeTopDialog(dialog.getDialogId());
                SharedPreferencesUtil.saveQbUser(qbUser);
                callback.onSuccess(o, bundle);
            }

            @Override
            public void onError(QBResponseException e, Bundle bundle) {
                if (e.getErrorCode() == 10004) {
                    UserManager.logout(appContext, logTag + "--5");
                }
                callback.onError(e, bundle);
                Toaster.shortToast(e.getMessage());
            }
        });
    }


    public void updateDialogNickName(QBChatDialog dialog, String nickName, final QBEntityCallback<QBChatDialog> callback) {
        // The builder stays empty. The nickname is passed separately to the deprecated
        // renameDialogWithBuilder, and the wrapper's onSuccess only calls up to its superclass.
        QBRequestUpdateBuilder updateBuilder = new QBRequestUpdateBuilder();
        DialogRequests.getInstance().renameDialogWithBuilder(dialog, nickName, updateBuilder,
                new QbEntityCallbackWrapper<QBChatDialog>(callback) {
                    @Override
                    public void onSuccess(QBChatDialog qbDialog, Bundle bundle) {
                        super.onSuccess(qbDialog, bundle);
                    }
                });
    }

    public void leaveGroup(final QBChatDialog dialog, final QBEntityCallback callback) {
        // Leaving updates no local state; the callback receives the raw result.
        DialogRequests.getInstance().leaveGroup(dialog, callback);
    }

    public void hideDialog(final QBChatDialog dialog, final QBEntityCallback callback) {
        // hideDialog and dialogMessageRead hand off to DialogManager without touching local state.
        DialogManager.getInstance().hideDialog(dialog, callback);
    }

    public void dialogMessageRead(final QBChatDialog dialog, final QBEntityCallback callback) {
        DialogManager.getInstance().markDialogRead(dialog, callback);
    }


    public void getDialogById(String dialogId, final QBEntityCallback<ArrayList<QBChatDialog>> listQBEntityCallback) {
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        // The limit is DIALOG_ITEMS_PER_PAGE, which is 100.
        requestBuilder.setLimit(DIALOG_ITEMS_PER_PAGE);
        DialogManager.getDialogsById(dialogId, requestBuilder, listQBEntityCallback);
    }

    public void getSynsDialogList() {
        DialogManager.syncDialogs(new QBEntityCallback<QBSynsDialogList>() {
            @Override
            public void onSuccess(QBSynsDialogList qbSynsDialogList, Bundle bundle) {
                // The stored user is reloaded here, and its top and mute lists are overwritten
                // only when the server sent them.
                QBUser qbUser = SharedPreferencesUtil.getQbUser();
                if (qbSynsDialogList != null && qbSynsDialogList.getData() != null) {
                    if (qbSynsDialogList.getData().getTopDialogs() != null) {
                        qbUser.setTopDialogList(qbSynsDialogList.getData().getTopDialogs());
                    }
                    if (qbSynsDialogList.getData().getMuteNotifications() != null) {
                        qbUser.setMuteDialogList(qbSynsDialogList.getData().getMuteNotifications());
                    }
                    // The user is saved whenever the response has data, even if neither list came
                    // back.
                    SharedPreferencesUtil.saveQbUser(qbUser);
                    if (qbSynsDialogList.getData().getUserDialogs() != null) {
                        // Only the dialog ids the server reports in getUserDialogs are handed to
                        // QBChatService to sync.
                        updateDialogs(appContext, qbSynsDialogList.getData().getUserDialogs());
                    }
                }
            }

            // Sync errors are ignored: nothing is logged, and stored state stays as it was.
            @Override
            public void onError(QBResponseException e, Bundle bundle) {

            }
        });
    }

    /**
     * 更新会话信息（本地与云端同步）
     *
     * @param userDialogs 有获取差异的会话ID集合
     */
    public void updateDialogs(Context context, ArrayList<String> userDialogs) {
        QBChatService.getInstance().syncDialogs(context, userDialogs);
    }

    public boolean isSyncing(Context context) {
        // Reads the syncing flag held by SyncDialogUtils for this context.
        return SyncDialogUtils.getInstance(context).syncing;
    }

    /**
     * 获取当前登录用户的所有会话（从本地DB获取）
     */
    public List<QBChatDialog> getDialogs() {
        List<QBChatDialog> newDialogs = new ArrayList<>();
        newDialogs.clear();
        // In this call, dialogs come only from the local database via getValidDialogs, never from
        // the server.
        newDialogs.addAll(QbDialogDbManager.getInstance(appContext).getValidDialogs());

        // If local dialogs exist, they are sorted in place. If there are none and getUpdateDialogs
        // is non-null, a sync of the ids from getUserDialogs is started, and the returned list is
        // still empty.
        if (newDialogs != null && newDialogs.size() > 0) {
            sortDialogs(newDialogs);
        } else if (SyncDialogUtils.getInstance(appContext).getUpdateDialogs() != null) {
            updateDialogs(appContext, SyncDialogUtils.getInstance(appContext).getUserDialogs());
        }

        // Returns null when appContext is null; otherwise returns the list, which may be empty.
        return appContext == null ? null : newDialogs;
    }

    /**
     * sort QBChatDialog
     */
    public List<QBChatDialog> sortDialogs(List<QBChatDialog> dialogs) {
        // Flags come from the QBUser in shared preferences. If none is stored, the list is
        // returned unsorted and unchanged.
        QBUser qbUser = SharedPreferencesUtil.getQbUser();

        if (qbUser != null) {
            Log.e("sortDialogs", qbUser.getTopDialogs().toString());
            Log.e("sortDialogs", qbUser.getMuteDialogs().toString());
            ArrayList<String> topDialogList = qbUser.getTopDialogs();
            ArrayList<String> muteDialogList = qbUser.getMuteDialogs();

            // Each dialog is compared with every stored top id, so the work grows with dialogs
            // times ids. A match sets the flag and writes it to the database. For example, with
            // top ids [a] and dialogs a and b, only a is marked. Flags are only ever set to true
            // here, never cleared.
            for (int i = 0; i < dialogs.size(); i++) {
                for (String topId : topDialogList) {
                    if (topId.equals(dialogs.get(i).getDialogId())) {
                        dialogs.get(i).setTop(true);
                        QbDialogDbManager.getInstance(appContext).updateDialogIsTop(dialogs.get(i).getDialogId(), true);
                    }
                }
            }

            for (int i = 0; i < dialogs.size(); i++) {
                for (String muteId : muteDialogList) {
                    if (muteId.equals(dialogs.get(i).getDialogId())) {
                        dialogs.get(i).setMute(true);
                        QbDialogDbManager.getInstance(appContext).updateDialogIsMute(dialogs.get(i).getDialogId(), true);
                    }
                }
            }
            // Sorting uses QBChatDialog's natural ordering. Any exception is printed, and the list
            // is returned in whatever order it was left.
            try {
                Collections.sort(dialogs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same list object that was passed in is returned.
        return dialogs;
    }

    /**
     * 更新群成员
     */
    public void updateDialogUserIds(final QBChatDialog dialog, List<String> dialogUserIds, boolean add, final QBEntityCallback<QBChatDialog> callback) {
        QBRequestUpdateBuilder updateBuilder = new QBRequestUpdateBuilder();

        // add chooses pushAll or pullAll on occupants_ids. An empty id list leaves the builder
        // with no change, but the request is still sent.
        if (add && dialogUserIds.size() > 0) {
            updateBuilder.pushAll("occupants_ids", dialogUserIds.toArray(new String[dialogUserIds.size()]));
        } else if (!add && dialogUserIds.size() > 0) {
            updateBuilder.pullAll("occupants_ids", dialogUserIds.toArray(new String[dialogUserIds.size()]));
        }

        // Goes through the deprecated DialogRequests.updateDialog, which runs the request
        // directly; the canceler it returns is dropped here.
        DialogRequests.getInstance().updateDialog(dialog, updateBuilder,
                new QbEntityCallbackWrapper<QBChatDialog>(callback) {
                    @Override
                    public void onSuccess(QBChatDialog qbDialog, Bundle bundle) {
                        // Return result to the caller
                        super.onSuccess(qbDialog, bundle);
                    }
                });
    }

}
