/*
 * POSTs to chat/Dialog/<dialog id>/read, taking only the id from the dialog. getUrl reads the
 * dialog without a check, so it must be non-null.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

public class MarkDialogReadRequest extends JsonQuery {

    private QBChatDialog dialog;
    public MarkDialogReadRequest(QBChatDialog dialog){
        this.dialog=dialog;
    }

    @Override
    public String getUrl() {

        return buildQueryUrl("chat", "Dialog", dialog.getDialogId(), "read");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }
}
