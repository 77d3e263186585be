/*
 * Holds one page of users read from the "users" key and hands them out as a new list through
 * getEntity.
 */
package com.jalbenia.im.contacts.model;

import com.jalbenia.im.core.model.QBEntityPaged;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QBUserPaged extends QBEntityPaged {
	
	@SerializedName("users")
	ArrayList<QBUser> items;
    
    public QBUserPaged() {
    }
    
    public ArrayList<QBUser> getItems() {
    	return items;
    }
    
    public void setItems(ArrayList<QBUser> items) {
    	this.items = items;
    }

	@Override
	public ArrayList<QBUser> getEntity() {
		ArrayList<QBUser> userPagedList = new ArrayList<QBUser>();		
		// Copies into a new list, so changing the result leaves items untouched. items must be
		// non-null, or the loop throws.
		for(QBUser qbUser : items){
			userPagedList.add(qbUser);
		}		
		return userPagedList;
	}
	
	
}
