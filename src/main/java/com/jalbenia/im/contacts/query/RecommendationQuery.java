/*
 * GET query to friend/getRecommendationUser that sends a size parameter and parses the JSON array
 * reply with UserListParser into a list of QBUser.
 */
package com.jalbenia.im.contacts.query;

import com.jalbenia.im.contacts.parser.UserListParser;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class RecommendationQuery extends JsonQuery {
    private String pageSize;

    public RecommendationQuery(String pageSize) {
        // The parser is built around this query and set in place of the default one, so no
        // deserializer class is configured.
        setParser(new UserListParser(this));
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend","getRecommendationUser");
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
