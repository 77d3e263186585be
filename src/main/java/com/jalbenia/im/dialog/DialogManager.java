/*
 * Gives one entry point per dialog operation. Each method builds the matching request object,
 * starts it with performAsync on the given callback, and returns a QBRequestCanceler wrapping that
 * same request so the caller can cancel it. Results come back only through the callback.
 * syncDialogs and getDialogsById are static and need no instance, and the singleton holds no state
 * besides itself.
 */
package com.jalbenia.im.dialog;

import com.jalbenia.im.dialog.query.CreateDialogRequest;
import com.jalbenia.im.dialog.query.DialogUpdateRequest;
import com.jalbenia.im.dialog.query.GetDialogsLimitedRequest;
import com.jalbenia.im.dialog.query.HideDialogRequest;
import com.jalbenia.im.dialog.query.MarkDialogReadRequest;
import com.jalbenia.im.dialog.query.MuteDialogRequest;
import com.jalbenia.im.dialog.query.PinDialogRequest;
import com.jalbenia.im.dialog.query.SyncDialogsRequest;
import com.jalbenia.im.dialog.query.UnmuteDialogRequest;
import com.jalbenia.im.dialog.query.UnpinDialogRequest;
import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.QBRequestCanceler;
import internet.callback.QBEntityCallback;
import internet.request.QBRequestGetBuilder;
import internet.request.QBRequestUpdateBuilder;

public class DialogManager {

    /**
     * Created lazily on the first getInstance call. The method is synchronized on the class, so
     * concurrent first calls still build only one instance.
     */
    private static DialogManager instance;
    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * 同步消息列表
     * @param qbEntityCallback qbEntityCallback
     * @return QBRequestCanceler
     */
    public  static QBRequestCanceler syncDialogs(QBEntityCallback qbEntityCallback) {
        // The request takes no arguments, and its constructor sets the parser to deserialize
        // QBSynsDialogList.
        SyncDialogsRequest query = new SyncDialogsRequest();
        // performAsync runs before the canceler is built, so the request has already started when
        // this method returns.
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    /**
     * 通过dialogId获取dialog
     * @param dialogsId String
     * @param requestBuilder QBRequestGetBuilder
     * @param qbEntityCallback  QBEntityCallback
     * @return QBRequestCanceler
     */
    @Deprecated
    public static QBRequestCanceler getDialogsById(String dialogsId, QBRequestGetBuilder requestBuilder, QBEntityCallback qbEntityCallback) {
        // A null or empty id leaves out the _id filter (see GetDialogsLimitedRequest.setParams),
        // so the query is then not narrowed to one dialog.
        GetDialogsLimitedRequest query = new GetDialogsLimitedRequest(dialogsId);
        // The builder is attached before performAsync, so it is in place when the request runs.
        query.setRequestBuilder(requestBuilder);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    /**
     * 创建dialog
     * @param dialog QBChatDialog
     * @param qbEntityCallback QBEntityCallback
     * @return QBRequestCanceler
     */
    @Deprecated
    public QBRequestCanceler createDialog(final QBChatDialog dialog, final QBEntityCallback qbEntityCallback) {
        // A non-null dialog must have a non-null type, because CreateDialogRequest reads its type
        // code without a check.
        CreateDialogRequest query = new CreateDialogRequest(dialog);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    @Deprecated
    public QBRequestCanceler updateDialog(QBChatDialog qbChatDialog,QBRequestUpdateBuilder requestBuilder, QBEntityCallback qbEntityCallback) {
        // Sends a PUT to the dialog's own URL, so qbChatDialog must be non-null and carry its
        // dialog id.
        DialogUpdateRequest query = new DialogUpdateRequest(qbChatDialog,requestBuilder);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    public QBRequestCanceler markDialogRead(QBChatDialog dialog, final QBEntityCallback qbEntityCallback) {
        // Only the dialog id is taken from the dialog, and it goes into the URL path.
        MarkDialogReadRequest query = new MarkDialogReadRequest(dialog);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    /**
     * 隐藏对话
     * @param dialog QBChatDialog
     * @param qbEntityCallback QBEntityCallback
     * @return QBRequestCanceler
     */
    public QBRequestCanceler hideDialog(QBChatDialog dialog, final QBEntityCallback qbEntityCallback) {
        HideDialogRequest query = new HideDialogRequest(dialog);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    /**
     * pin会话
     * @param dialog QBChatDialog
     * @param qbEntityCallback QBEntityCallback
     * @return QBRequestCanceler
     */
    public QBRequestCanceler pinDialog(QBChatDialog dialog, final QBEntityCallback qbEntityCallback) {
        // Pin and unpin share one URL segment. The HTTP method decides the action: POST here,
        // DELETE in unpinDialog.
        PinDialogRequest query = new PinDialogRequest(dialog);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    /**
     * 取消pin
     * @param dialog QBChatDialog
     * @param qbEntityCallback QBEntityCallback
     * @return QBRequestCanceler
     */
    public QBRequestCanceler unpinDialog(QBChatDialog dialog, final QBEntityCallback qbEntityCallback) {
        UnpinDialogRequest query = new UnpinDialogRequest(dialog);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    /**
     * mute消息接收
     * @param dialog QBChatDialog
     * @param qbEntityCallback QBEntityCallback
     * @return QBRequestCanceler
     */
    public QBRequestCanceler muteDialog(QBChatDialog dialog, final QBEntityCallback qbEntityCallback) {
        // Mute and unmute likewise share the mute segment, told apart by POST versus DELETE.
        MuteDialogRequest query = new MuteDialogRequest(dialog);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

    /**
     * 取消mute消息接收
     * @param dialog QBChatDialog
     * @param qbEntityCallback QBEntityCallback
     * @return QBRequestCanceler
     */
    public QBRequestCanceler unmuteDialog(QBChatDialog dialog, final QBEntityCallback qbEntityCallback) {
        UnmuteDialogRequest query = new UnmuteDialogRequest(dialog);
        query.performAsync(qbEntityCallback);
        return new QBRequestCanceler(query);
    }

}
