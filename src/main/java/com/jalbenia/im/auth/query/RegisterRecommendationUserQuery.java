/*
 * Parameterless POST query to the friend/register/recommendationUser path. Only the URL and the
 * method are overridden, so the parameters and the parsing come from JsonQuery.
 */
package com.jalbenia.im.auth.query;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

public class RegisterRecommendationUserQuery extends JsonQuery {


    public RegisterRecommendationUserQuery() {
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend","register","recommendationUser");
    }

    @Override
    protected void setMethod(RestRequest baseRequest) {
        baseRequest.setMethod(RestMethod.POST);
    }
}
