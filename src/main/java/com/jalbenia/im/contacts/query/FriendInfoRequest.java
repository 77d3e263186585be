/*
 * Asks how the current user relates to one other user; the constructor points the inherited parser
 * at FriendStatusEntity, so the reply's status fields land there.
 */
package com.jalbenia.im.contacts.query;

import com.jalbenia.im.contacts.model.FriendStatusEntity;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

/**
 * GET friend/findFriendInfo with friendId. How the current user and the user stand.
 */
public class FriendInfoRequest extends JsonQuery {

    private final String friendId;

    public FriendInfoRequest(String friendId) {
        this.friendId = friendId;
        // Set in the constructor so the parser has its target type before any reply arrives.
        getParser().setDeserializer(FriendStatusEntity.class);
    }

    @Override
    protected String getUrl() {
        return buildQueryUrl("friend", "findFriendInfo");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);
        putValue(request.getParameters(), "friendId", friendId);
    }
}
