/*
 * POST query to friend/updateFriendRequestStatus that sets the status of a friend request from the
 * given applicant, with an optional memo. The reply is deserialized into QBFriendRequestTime.
 */
package com.jalbenia.im.contacts.query;

import com.jalbenia.im.contacts.model.QBFriendRequestTime;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class UpdateFriendRequestStatusQuery extends JsonQuery {

    private String applicantId;
    private String status;
    private String memo;

    public UpdateFriendRequestStatusQuery(String applicantId, String status, String memo) {
        this.memo = memo;
        this.applicantId = applicantId;
        this.status = status;
        getParser().setDeserializer(QBFriendRequestTime.class);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend", "updateFriendRequestStatus");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);

        Map<String, String> requestParams = request.getParameters();

        putValue(requestParams, "applicantId", applicantId);
        putValue(requestParams, "status", status);
        // memo is sent only when it is non-null and non-empty: "" leaves the key out, while " " is
        // sent. applicantId and status are put unconditionally.
        if (memo != null && !memo.equals(""))
            putValue(requestParams, "memo", memo);
    }

}
