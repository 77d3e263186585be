/*
 * POST query to friend/invitation/sendInvitation carrying one phone parameter. Nothing in this
 * class checks the number; it is passed through unchanged.
 */
package com.jalbenia.im.contacts.query;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class SendInvitationQuery extends JsonQuery {
    private String phone;

    public SendInvitationQuery(String phone) {
        this.phone = phone;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend", "invitation", "sendInvitation");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);

        Map<String, String> requestParams = request.getParameters();
        putValue(requestParams, "phone", phone);
    }

}
