package com.jalbenia.im.users.model;

/**
 * A favourite (collected message) of the user; only its update time is read.
 */
public class QBUserFavorites {

    private long updatedTime;

    public long getUpdatedTime() {
        return updatedTime;
    }
}
