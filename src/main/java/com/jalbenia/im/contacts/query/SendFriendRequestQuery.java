/*
 * POST query to friend/addFriendRequest that sends the target userId, a memo and a description,
 * and deserializes the reply into SimpleResponseModel.
 */
package com.jalbenia.im.contacts.query;

import android.util.Log;

import com.jalbenia.im.contacts.model.SimpleResponseModel;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class SendFriendRequestQuery extends JsonQuery {
    private String description;
    private String userId;
    private String memo;

    /**
     * Arguments come in the order userId, memo, description. Each is stored as given and sent by
     * setParams.
     */
    public SendFriendRequestQuery(String userId, String memo, String description) {
        this.memo = memo;
        this.userId = userId;
        this.description = description;
        getParser().setDeserializer(SimpleResponseModel.class);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend", "addFriendRequest");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);

        Map<String, String> requestParams = request.getParameters();

        Log.d("===123", userId + "-----" + memo + "-----" + description);
        // The base parameters are already in the map from super.setParams, and these three keys
        // are added after them.
        putValue(requestParams, "userId", userId);
        putValue(requestParams, "memo", memo);
        putValue(requestParams, "description", description);
    }

}
