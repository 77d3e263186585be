/*
 * Turns a REST reply into a QBUser: parse hands off to parseUser, which takes the object built by
 * the base JSON parser and pushes its fields onto the user that the query carried.
 */
package com.jalbenia.im.auth.parser;

import android.os.Bundle;

import com.jalbenia.im.contacts.model.QBUser;

import internet.parser.QBJsonParser;
import internet.query.JsonQuery;
import internet.rest.RestResponse;

/****
 * 用户数据解析类，解析结果同时写回原始用户对象
 *
 */
public class UserParser extends QBJsonParser{

	   private final QBUser user;


	    public UserParser(JsonQuery reqest) {
	        super(reqest);

	        // The cast needs the query's original object to be a QBUser; any other type makes
	        // construction throw ClassCastException.
	        this.user = (QBUser) reqest.getOriginalObject();
	    }

	    @Override
	    public Object parse(RestResponse response, Bundle customParams)  {
	        return parseUser(response, customParams);
	    }

	    public QBUser parseUser(RestResponse response, Bundle customParams)  {
	        QBUser user = (QBUser) super.parse(response, customParams);

	        user.copyFieldsTo(this.user);

	        return user;
	    }

}
