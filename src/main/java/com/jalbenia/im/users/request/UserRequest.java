/*
 * Fetches one user by id with a GET on users/{id}. The constructor sets up the inherited parser to
 * read the reply into a QBUser through QBUserDeserializer, so the result is a QBUser.
 */
package com.jalbenia.im.users.request;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.contacts.model.QBUserDeserializer;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

/**
 * GET users/{id}: one user.
 */
public class UserRequest extends JsonQuery {

    private final String userId;

    public UserRequest(String userId) {
        this.userId = userId;
        getParser().setDeserializer(QBUser.class);
        getParser().putJsonTypeAdapter(QBUser.class, new QBUserDeserializer());
    }

    @Override
    protected String getUrl() {
        return buildQueryUrl("users", userId);
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }
}
