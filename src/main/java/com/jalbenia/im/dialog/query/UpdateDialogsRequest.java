/*
 * GETs chat/Dialog/findDialogsInfo with a dialogIds string and swaps in DialogsParser. The reply
 * is therefore read as a JSON array of QBChatDialog rather than through a deserializer class.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.dialog.parser.DialogsParser;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class UpdateDialogsRequest extends JsonQuery
{
    private String dialogIds;
    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    public UpdateDialogsRequest(String dialogIds){
        // The parser is replaced in the constructor, before any response can arrive. DialogsParser
        // returns an empty list, not null, for a null response or a body that is not a JSON array.
        this.setParser(new DialogsParser(this));
        this.dialogIds = dialogIds;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat", "Dialog", "findDialogsInfo");
    }

    @Override
    protected void setParams(RestRequest request) {
        Map<String, Object> requestParams = request.getParameters();
        putValue(requestParams, "dialogIds", dialogIds);
    }
}
