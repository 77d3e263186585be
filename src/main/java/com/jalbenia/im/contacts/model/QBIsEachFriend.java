package com.jalbenia.im.contacts.model;

/**
 * The reply of the mutual-friend check: message "true" or "false".
 */
public class QBIsEachFriend {

    private String message;

    public String getMessage() {
        return message;
    }
}
