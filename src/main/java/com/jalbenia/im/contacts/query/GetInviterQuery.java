/*
 * GET query to friend/invitation/getInviter that asks for up to size entries and deserializes the
 * reply into a QBRegistInvite holding the inviter and recommendation lists.
 */
package com.jalbenia.im.contacts.query;

import com.jalbenia.im.contacts.model.QBRegistInvite;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class GetInviterQuery extends JsonQuery {
    /**
     * Sent as the size parameter exactly as given; as a String, it undergoes no number formatting
     * here.
     */
    String pageSize;

    public GetInviterQuery(String pageSize) {
        this.pageSize = pageSize;

        getParser().setDeserializer(QBRegistInvite.class);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend","invitation", "getInviter");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);

        Map<String, String> requestParams = request.getParameters();
        putValue(requestParams, "size", pageSize);
    }
}
