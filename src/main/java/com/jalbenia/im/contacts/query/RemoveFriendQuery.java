/*
 * POST query to friend/removeFriendSchemas that sends one friendId. No deserializer is set here,
 * so the reply goes to whatever parser JsonQuery provides by default.
 */
package com.jalbenia.im.contacts.query;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class RemoveFriendQuery extends JsonQuery {
    private String friendId;

    public RemoveFriendQuery(String friendId) {
        this.friendId = friendId;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend", "removeFriendSchemas");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);

        Map<String, String> requestParams = request.getParameters();
        putValue(requestParams, "friendId", friendId);
    }

}
