/*
 * POSTs to chat/Dialog/<dialog id>/hide and adds no parameters of its own. The dialog must be
 * non-null when getUrl runs, since its id forms the path.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

public class HideDialogRequest extends JsonQuery {

    private QBChatDialog dialog;
    public HideDialogRequest(QBChatDialog dialog){
        this.dialog=dialog;
    }
    @Override
    public String getUrl() {
        return buildQueryUrl("chat","Dialog",dialog.getDialogId(),"hide");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }
}
