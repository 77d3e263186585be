/*
 * Sends DELETE to the chat/Dialog/<dialog id>/mute path that MuteDialogRequest POSTs to. The
 * dialog must be non-null for getUrl.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

public class UnmuteDialogRequest extends JsonQuery {

    private QBChatDialog dialog;

    public UnmuteDialogRequest(QBChatDialog dialog){
        this.dialog=dialog;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat","Dialog",dialog.getDialogId(),"mute");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.DELETE);
    }
}
