/*
 * Gson target for a response whose "dialogs" array is unwrapped to its first element, or to null
 * when that array is empty.
 */
package com.jalbenia.im.dialog.model;

import com.jalbenia.im.core.model.QBEntityWrap;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QBChatDialogWrap implements QBEntityWrap<QBChatDialog> {

    @SerializedName("dialogs")
    ArrayList<QBChatDialog> dialogs;

    @Override
    public QBChatDialog getEntity() {
        return dialogs.isEmpty() ? null : dialogs.get(0);
    }
}
