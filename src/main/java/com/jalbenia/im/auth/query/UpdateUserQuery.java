/*
 * PUT query to users/<id> of the wrapped QBUser. On top of whatever BaseUserQuery.setParams adds,
 * it sends each profile field that is non-null.
 */
package com.jalbenia.im.auth.query;

import com.jalbenia.im.contacts.model.QBUser;

import internet.RestMethod;
import internet.rest.RestRequest;

import java.util.Map;

public class UpdateUserQuery extends com.jalbenia.im.users.query.BaseUserQuery {


    public UpdateUserQuery(QBUser user) {
        super(user);
    }

    @Override
    public String getUrl() {
        // The path comes from user.getId(), so the user must be set before getUrl is called.
        return buildQueryUrl("users", user.getId());
    }

    @Override
    protected void setMethod(RestRequest baseRequest) {
        baseRequest.setMethod(RestMethod.PUT);
    }

    @Override
    protected void setParams(RestRequest baseRequest) {

        super.setParams(baseRequest);

        Map<String,Object> params =baseRequest.getParameters();

        if (user.getPassword() != null) {
        	 putValue(params, "password", user.getPassword());
        }
        
        // old_password falls back to the new password when no old one is set. If both are null,
        // null is handed to putValue under old_password.
        if(user.getOldPassword()!=null)
        	putValue(params, "old_password", user.getOldPassword());
        else
            putValue(params, "old_password", user.getPassword());
        
        // Every field from here down follows one rule: a null value is left out of this request.
        // password above follows the same rule.
        if(user.getFullName()!=null)
        	putValue(params, "full_name", user.getFullName());

        if (user.getAvatar() != null) {
            putValue(params, "avatar", user.getAvatar());
        }

        if (user.getGender() != null) {
            putValue(params, "gender", user.getGender());
        }

        if (user.getAbout() != null) {
            putValue(params, "about", user.getAbout());
        }

        if (user.getRegion() != null) {
            putValue(params, "region", user.getRegion());
        }

        if (user.getEmail() != null) {
            putValue(params, "email", user.getEmail());
        }

        if (user.getPhone() != null) {
            putValue(params, "phone", user.getPhone());
        }

        if (user.getOfficePhone() != null) {
            putValue(params, "office_phone", user.getOfficePhone());
        }

        if (user.getSip_account() != null) {
            putValue(params, "sip_account", user.getSip_account());
        }
    }
}
