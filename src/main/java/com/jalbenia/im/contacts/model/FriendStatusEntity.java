package com.jalbenia.im.contacts.model;

/**
 * How the current user and another stand: isFriend "true" when friends, else the request status
 * ("1" you asked them, "2" they asked you, "3" both) and the request's description.
 */
public class FriendStatusEntity {

    private String isFriend;
    private String friendRequestStatus;
    private String friendRequestDescription;

    public String getIsFriend() {
        return isFriend;
    }

    public String getFriendRequestStatus() {
        return friendRequestStatus;
    }

    public String getFriendRequestDescription() {
        return friendRequestDescription;
    }
}
