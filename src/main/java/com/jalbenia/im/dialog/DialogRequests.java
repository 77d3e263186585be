/*
 * Sends server requests that change chat dialogs: creating a group from a list of users, leaving,
 * renaming, and adding or removing members. Most of these go through DialogManager with an update
 * builder that carries the occupant change, and the outcome comes back through a callback. The
 * deprecated methods instead run a DialogUpdateRequest directly and return a canceler for it. One
 * shared instance is used, and it is created lazily.
 */
package com.jalbenia.im.dialog;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.LogLevel;
import com.jalbenia.im.core.QBSettings;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.query.DialogUpdateRequest;
import com.jalbenia.im.dialog.utils.QbDialogUtils;

import internet.QBRequestCanceler;
import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;
import internet.request.QBRequestUpdateBuilder;

import java.util.List;

public class DialogRequests {
    private static final String logTag = DialogRequests.class.getSimpleName();
    private static DialogRequests instance;

    /**
     * This is synchronized so two threads cannot both create the instance. The log level is set to
     * DEBUG only on the first call.
     */
    public static synchronized DialogRequests getInstance() {
        if (instance == null) {
            QBSettings.getInstance().setLogLevel(LogLevel.DEBUG);
            instance = new DialogRequests();
        }
        return instance;
    }

    private DialogRequests() {

    }

    /**
     * Create new chat dialog (group)
     *
     * @param selectedUsers selectedUsers
     * @param callBack      callBack
     */
    public void createDialog(List<QBUser> selectedUsers, final QBEntityCallback<QBChatDialog> callBack) {
        // A null list only logs an error and returns, so callBack is never invoked in that case.
        if (selectedUsers == null) {
            Log.e("createDialogError", "创建会话失败");
            return;
        }
        QBChatDialog dialog = QbDialogUtils.createDialog(selectedUsers);

        // The result reaches callBack through CreateDialogCallback, which casts it to
        // QBChatDialog.
        DialogManager.getInstance().createDialog(dialog,
                new CreateDialogCallback(DialogRequests.this, callBack));
    }

    public void leaveGroup(final QBChatDialog chatDialog, final QBEntityCallback<QBChatDialog> callBack) {
        QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
        // The current user comes from the copy saved in shared preferences. Pulling that one id
        // from occupants_ids removes only this user from the dialog.
        String currentMemberId = SharedPreferencesUtil.getQbUser().getId();
        requestBuilder.pullAll("occupants_ids", currentMemberId);

        DialogManager.getInstance().updateDialog(chatDialog, requestBuilder,
                new LeaveGroupCallback(DialogRequests.this, callBack));
    }


    /**
     * Renaming dialog.
     *
     * @param chatDialog chat dialog
     * @param chatNewName new chat name
     * @param callBack   call back listener
     */
    public void renameDialog(final QBChatDialog chatDialog, String chatNewName, final QBEntityCallback<QBChatDialog> callBack) {
        QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
        // The new name is set on the dialog object itself before the update is sent, and the
        // builder stays empty. The passed-in dialog is therefore already changed even if the
        // request later fails.
        chatDialog.setName(chatNewName);

        DialogManager.getInstance().updateDialog(chatDialog, requestBuilder,
                new RenameDialogCallback(DialogRequests.this, callBack));
    }

    /**
     * group chat user operation
     *
     * @param updateDialog       updateDialog
     * @param selectedUsers      selectedUsers
     * @param callBack           callBack
     */
    public void updateDialogUsers(QBChatDialog updateDialog,
                                  final List< QBUser > selectedUsers, final QBEntityCallback<QBChatDialog> callBack) {
        List<QBUser> addedUsers = QbDialogUtils.getAddedUsers(updateDialog, selectedUsers);
        List<QBUser> removedUsers = QbDialogUtils.getRemovedUsers(updateDialog, selectedUsers);
        QbDialogUtils.logDialogUsers(updateDialog);
        QbDialogUtils.logUsers(addedUsers);
        Log.w(logTag, "=======================");
        QbDialogUtils.logUsers(removedUsers);

        QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();

        // Only one kind of change goes into a request. When both lists are non-empty, the
        // additions are pushed and the removals are not sent. When both are empty, the builder
        // carries no occupant change.
        if (!addedUsers.isEmpty()) {
            requestBuilder.pushAll("occupants_ids", QbDialogUtils.getUserIds(addedUsers));
        } else if (!removedUsers.isEmpty()) {
            requestBuilder.pullAll("occupants_ids", QbDialogUtils.getUserIds(removedUsers));
        }
        // Perform request to chat
        DialogManager.getInstance().updateDialog(updateDialog, requestBuilder, new QBEntityCallback() {
            @Override
            public void onSuccess(Object result, Bundle params) {
                QBChatDialog dialog = (QBChatDialog) result;
                Log.w(logTag, String.format("OnChatDialog: %s ", dialog.toString()));

                callBack.onSuccess(dialog, params);
            }

            @Override
            public void onError(QBResponseException responseException, Bundle params) {
                Log.w(logTag, responseException.getMessage());
                callBack.onError(responseException, params);
            }
        });
    }


    @Deprecated
    public QBRequestCanceler updateDialog(QBChatDialog dialog, QBRequestUpdateBuilder requestBuilder, QBEntityCallback callback) {
        // The request starts asynchronously. The returned canceler wraps the same request object,
        // so the caller can stop it.
        DialogUpdateRequest dialogUpdateRequest = new DialogUpdateRequest(dialog, requestBuilder);
        dialogUpdateRequest.performAsync(callback);
        return new QBRequestCanceler(dialogUpdateRequest);
    }

    @Deprecated
    public QBRequestCanceler renameDialogWithBuilder(QBChatDialog dialog, String nickName, QBRequestUpdateBuilder requestBuilder, QBEntityCallback callback) {
        // Works like updateDialog, but also passes nickName into the request.
        DialogUpdateRequest dialogUpdateRequest = new DialogUpdateRequest(dialog, nickName, requestBuilder);
        dialogUpdateRequest.performAsync(callback);
        return new QBRequestCanceler(dialogUpdateRequest);
    }
}
