/*
 * Sends the caller's dialogs string as the single dialogs parameter in a PUT to
 * chat/Dialog/UserDialogs. It sets no deserializer and does not call super.setParams.
 */
package com.jalbenia.im.dialog.query;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class GetDialogsByIdsRequest extends JsonQuery {

    private String dialogs;

    public GetDialogsByIdsRequest(String dialogs)
    {
        this.dialogs = dialogs;
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.PUT);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat", "Dialog", "UserDialogs");
    }

    @Override
    protected void setParams(RestRequest request) {
        Map<String, Object> requestParams = request.getParameters();
        putValue(requestParams, "dialogs", dialogs);

    }
}
