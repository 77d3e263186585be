package com.jalbenia.im.contacts.model;

/**
 * A reply with a code (200 done, 302 already friends) and a message.
 */
public class SimpleResponseModel {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
