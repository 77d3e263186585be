/*
 * GET query that looks up a user by application user id at addressBook/user/selectUserByAppUserId
 * and deserializes the reply into SimpleResponseModel.
 */
package com.jalbenia.im.contacts.query;

import com.jalbenia.im.contacts.model.SimpleResponseModel;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class FindUserByAppIdQuery extends JsonQuery {

    private String appUserId;

    public FindUserByAppIdQuery(String appUserId) {
        this.appUserId = appUserId;

        // Set in the constructor, so the deserializer is in place before the query runs.
        getParser().setDeserializer(SimpleResponseModel.class);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("addressBook","user", "selectUserByAppUserId");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        // The base parameters go in first, then appUserId is added to the same map.
        super.setParams(request);

        Map<String, String> requestParams = request.getParameters();
        putValue(requestParams, "appUserId", appUserId);
    }

}
