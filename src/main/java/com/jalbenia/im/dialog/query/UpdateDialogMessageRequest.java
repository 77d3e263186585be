/*
 * GETs message records for one dialog from chat/Dialog/getRecords/<dialogId>, sending limit, type
 * and lastMessageId as parameters. The reply is read as MessageRecords, with each message decoded
 * by QBChatMessageDeserializer.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBChatMessageDeserializer;
import com.jalbenia.im.contacts.model.MessageRecords;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class UpdateDialogMessageRequest
        extends JsonQuery {

    private String dialogId;
    private String limit;
    private String type;
    /**
     * All four values are strings and pass through putValue as given, with no parsing or range
     * check here.
     */
    private String lastMessageId;


    public  UpdateDialogMessageRequest(String dialogId, String limit, String type, String lastMessageId){
        getParser().putJsonTypeAdapter(QBChatMessage.class, new QBChatMessageDeserializer());
        getParser().setDeserializer(MessageRecords.class);

        this.dialogId = dialogId;
        this.limit = limit;
        this.type = type;
        this.lastMessageId=lastMessageId;
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }
    @Override
    public String getUrl() {
        return buildQueryUrl("chat", "Dialog", "getRecords",dialogId);
    }

    @Override
    protected void setParams(RestRequest request) {
        // super.setParams is not called, so these three are the only parameters this class adds.
        // dialogId goes in the path instead.
        Map<String, Object> requestParams = request.getParameters();
        putValue(requestParams, "limit", limit);
        putValue(requestParams, "type", type);
        putValue(requestParams, "lastMessageId", lastMessageId);
    }
}
