/*
 * POSTs to chat/Dialog/<dialog id>/mute. UnmuteDialogRequest uses the same path with DELETE, so
 * only the HTTP method tells the two apart.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

public class MuteDialogRequest extends JsonQuery {

    private QBChatDialog dialog;

    public MuteDialogRequest(QBChatDialog dialog){
        this.dialog=dialog;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat","Dialog",dialog.getDialogId(),"mute");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }
}
