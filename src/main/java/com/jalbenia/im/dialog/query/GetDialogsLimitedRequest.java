/*
 * Fetches dialogs with a GET to chat/Dialog and reads the reply as QBDialogsLimited. Custom data
 * and each dialog are decoded by their own deserializers.
 */
package com.jalbenia.im.dialog.query;

import android.text.TextUtils;

import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogCustomData;
import com.jalbenia.im.dialog.model.QBDialogCustomDataDeserializer;
import com.jalbenia.im.dialog.model.QBDialogDeserializer;
import com.jalbenia.im.dialog.model.QBDialogsLimited;

import internet.RestMethod;
import internet.parser.QBJsonParser;
import internet.query.LimitedQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class GetDialogsLimitedRequest extends LimitedQuery {
    private final String id;
    public GetDialogsLimitedRequest(String id) {
        // The adapters are registered in the constructor, so they are in place before any response
        // is parsed.
        QBJsonParser parser = getParser();
        parser.setDeserializer(QBDialogsLimited.class);
        parser.putJsonTypeAdapter(QBDialogCustomData.class, new QBDialogCustomDataDeserializer());
        parser.putJsonTypeAdapter(QBChatDialog.class, new QBDialogDeserializer());
        this.id = id;
    }

    @Override
    protected void setParams(RestRequest request) {
        // super.setParams runs first so LimitedQuery's parameters are kept. _id is added only for
        // a non-empty id, so null or "" fetches without that filter.
        super.setParams(request);
        Map<String, Object> requestParams = request.getParameters();
        if (!TextUtils.isEmpty(id)) {
            requestParams.put("_id", id);
        }
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat", "Dialog");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

}
