package com.jalbenia.im.users.query;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

/**
 * GET users/location: the current user's location; the raw reply is the result.
 */
public class LocationQuery extends JsonQuery {

    @Override
    protected String getUrl() {
        return buildQueryUrl("users", "location");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }
}
