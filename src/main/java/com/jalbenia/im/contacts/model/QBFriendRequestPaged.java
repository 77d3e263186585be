/*
 * Paged response model holding friend requests that Gson reads from the JSON key friendRequests,
 * exposed through an override of QBEntityPaged.getEntity.
 */
package com.jalbenia.im.contacts.model;

import com.jalbenia.im.core.model.QBEntityPaged;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QBFriendRequestPaged  extends QBEntityPaged {

    @SerializedName("friendRequests")
    ArrayList<QBFriendsRequest> items;

    public ArrayList<QBFriendsRequest> getItems() {
        return items;
    }

    public void setItems(ArrayList<QBFriendsRequest> items) {
        this.items = items;
    }

    @Override
    public ArrayList<QBFriendsRequest> getEntity() {
        // Copies items into a fresh list, so callers get an empty list instead of null when the
        // key was absent and cannot change items through it.
        ArrayList<QBFriendsRequest> newEntity = new ArrayList<QBFriendsRequest>();
        if (items != null) {
            for (QBFriendsRequest entity : items) {
                newEntity.add(entity);
            }
        }
        return newEntity;
    }
}
