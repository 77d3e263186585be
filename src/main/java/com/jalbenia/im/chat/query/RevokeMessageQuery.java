/*
 * Builds the request that revokes one sent message: the message id becomes a segment of the URL
 * path, and the method is POST with no parameters added here.
 */
package com.jalbenia.im.chat.query;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

/**
 * Revokes one of the user's sent messages: POST chat/Message/{id}/revoke.
 */
public class RevokeMessageQuery extends JsonQuery {

    private final String messageId;

    public RevokeMessageQuery(String messageId) {
        this.messageId = messageId;
    }

    @Override
    protected String getUrl() {
        return buildQueryUrl("chat", "Message", messageId, "revoke");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }
}
