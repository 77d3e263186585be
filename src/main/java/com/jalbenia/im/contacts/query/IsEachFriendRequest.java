/*
 * Checks whether two users list each other as friends; the constructor points the inherited parser
 * at QBIsEachFriend, whose message carries the answer as the text "true" or "false".
 */
package com.jalbenia.im.contacts.query;

import com.jalbenia.im.contacts.model.QBIsEachFriend;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

/**
 * GET friend/isEachFriend with friendId. Whether the current user and the user are friends of each other.
 */
public class IsEachFriendRequest extends JsonQuery {

    private final String friendId;

    public IsEachFriendRequest(String friendId) {
        this.friendId = friendId;
        // Runs in the constructor, before the request can be sent, because the reply is read into
        // the type the parser holds at that point.
        getParser().setDeserializer(QBIsEachFriend.class);
    }

    @Override
    protected String getUrl() {
        return buildQueryUrl("friend", "isEachFriend");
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
