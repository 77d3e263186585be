/*
 * Fetches several users in one GET on the users path, sending all their ids as a single parameter;
 * UserListParser turns the reply into a list of users.
 */
package com.jalbenia.im.contacts.query;

import android.text.TextUtils;

import com.jalbenia.im.contacts.parser.UserListParser;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.List;

/**
 * GET users with ids "a,b": the users, as a list.
 */
public class ContactsByIdsRequest extends JsonQuery {

    private final List<String> ids;

    public ContactsByIdsRequest(List<String> ids) {
        this.ids = ids;
        setParser(new UserListParser(this));
    }

    @Override
    protected String getUrl() {
        return buildQueryUrl("users");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);
        // A list ["a","b"] is sent as ids=a,b, and an empty list sends an empty value.
        putValue(request.getParameters(), "ids", TextUtils.join(",", ids));
    }
}
