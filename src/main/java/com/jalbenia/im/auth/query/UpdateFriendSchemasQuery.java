/*
 * POST query to friend/updateFriendSchemas that sends the friend id, memo and description fixed at
 * construction.
 */
package com.jalbenia.im.auth.query;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

/**
 * Updates the memo and description of a friend.
 */
public class UpdateFriendSchemasQuery extends JsonQuery {
	
	private String friendId;
	private String memo;
	private String description;
	
    /**
     * The arguments come in the order friendId, memo, description.
     */
    public UpdateFriendSchemasQuery(String friendId,String memo, String description) {
       this.memo = memo;
       this.friendId = friendId;
       this.description = description;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend", "updateFriendSchemas");
    }

    @Override
    protected void setMethod(RestRequest baseRequest) {
        baseRequest.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest baseRequest) {
        // Base parameters are added first. The three values are then handed to putValue without
        // null checks, unlike UpdateUserQuery, which skips null fields.
        super.setParams(baseRequest);

        Map<String,Object> params =baseRequest.getParameters();
        putValue(params, "friendId",friendId);
        putValue(params, "memo", memo);
        putValue(params, "description",description);
        
    }
}
