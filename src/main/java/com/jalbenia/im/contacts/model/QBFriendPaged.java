/*
 * Paged response model whose user list Gson reads from the JSON key friendSchemas.
 */
package com.jalbenia.im.contacts.model;

import com.jalbenia.im.core.model.QBEntityPaged;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QBFriendPaged extends QBEntityPaged {

    @SerializedName("friendSchemas")
    ArrayList<QBUser> items;

    public ArrayList<QBUser> getItems() {
        return items;
    }

    public void setItems(ArrayList<QBUser> items) {
        this.items = items;
    }

    @Override
    public ArrayList<QBUser> getEntity() {
        // Builds a new list each call, never null: a missing items field gives an empty list, and
        // changes to the result leave items untouched.
        ArrayList<QBUser> newEntity = new ArrayList<QBUser>();
        if (items != null) {
            for (QBUser entity : items) {
                newEntity.add(entity);
            }
        }
        return newEntity;
    }

}
