/*
 * GETs chat/Dialog/getDialogsRecords through buildDemoQueryUrl, passing limit and a dialogIds
 * string. The reply is read as MessageRecords, with messages decoded by QBChatMessageDeserializer.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBChatMessageDeserializer;
import com.jalbenia.im.contacts.model.MessageRecords;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class GetDialogsRecordsRequest  extends JsonQuery{
    private String dialogIds;
    private String limit;

    public GetDialogsRecordsRequest(String dialogIds,String limit){

        // Both parser settings are made in the constructor, before the request can run.
        getParser().putJsonTypeAdapter(QBChatMessage.class, new QBChatMessageDeserializer());
        getParser().setDeserializer(MessageRecords.class);
        this.dialogIds = dialogIds;
        this.limit = limit;
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    @Override
    public String getUrl() {
        return buildDemoQueryUrl("chat", "Dialog", "getDialogsRecords");
    }

    @Override
    protected void setParams(RestRequest request) {
        // super.setParams is not called, so only these two values are put. limit is a string and
        // is sent as given.
        Map<String, Object> requestParams = request.getParameters();
        putValue(requestParams, "limit", limit);
        putValue(requestParams, "dialogIds", dialogIds);

    }
}
