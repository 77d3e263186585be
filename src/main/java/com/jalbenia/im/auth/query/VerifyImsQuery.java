/*
 * GET query to auth/verifyIms with no parameters. The constructor points the parser at
 * HasImsEntity, so the reply is deserialized into that class.
 */
package com.jalbenia.im.auth.query;

import com.jalbenia.im.auth.model.HasImsEntity;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

/**
 * 验证当前用户是否开通了IM
 *
 */

public class VerifyImsQuery extends JsonQuery {

    @Override
    protected void setMethod(RestRequest baseRequest) {
        baseRequest.setMethod(RestMethod.GET);
    }


    public VerifyImsQuery() {
        this.getParser().setDeserializer(HasImsEntity.class);
    }


    @Override
    public String getUrl() {
        return buildQueryUrl("auth", "verifyIms");
    }
}
