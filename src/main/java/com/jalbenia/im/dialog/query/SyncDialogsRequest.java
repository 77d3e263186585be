/*
 * POSTs to chat/allType with no parameters of its own. The constructor sets the parser to read the
 * reply as QBSynsDialogList before any use.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.dialog.model.QBSynsDialogList;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

public class SyncDialogsRequest extends JsonQuery {
    public SyncDialogsRequest()
    {
        getParser().setDeserializer(QBSynsDialogList.class);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat", "allType");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }
}
