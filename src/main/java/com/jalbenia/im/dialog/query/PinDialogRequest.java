/*
 * POSTs to chat/Dialog/<dialog id>/top. UnpinDialogRequest sends DELETE to the same path, so the
 * method alone selects pin or unpin.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

public class PinDialogRequest extends JsonQuery {

    private QBChatDialog dialog;

    public PinDialogRequest(QBChatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat", "Dialog", dialog.getDialogId(), "top");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }
}
