package com.jalbenia.im.contacts.model;

/**
 * The reply to answering a friend request: when the request was made and answered.
 */
public class QBFriendRequestTime {

    private long createTime;
    private long updateTime;
}
