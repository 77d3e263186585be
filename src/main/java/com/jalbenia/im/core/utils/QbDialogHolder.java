package com.jalbenia.im.core.utils;

import com.jalbenia.im.core.CoreApp;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;

import java.util.List;

/**
 * The chat dialogs known on this device, as the dialog store keeps them.
 */
public class QbDialogHolder {
    private static QbDialogHolder instance;

    public static synchronized QbDialogHolder getInstance() {
        if (instance == null) {
            instance = new QbDialogHolder();
        }
        return instance;
    }

    public List<QBChatDialog> getDialogList() {
        return QbDialogDbManager.getInstance(CoreApp.getInstance()).getValidDialogs();
    }
}
