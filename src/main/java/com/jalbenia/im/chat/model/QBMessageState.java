package com.jalbenia.im.chat.model;

/**
 * The send state of a message; the code is what the messages table stores.
 */
public enum QBMessageState {
    SENDING(0), SUCCESS(1), FAILURE(2), FILEFAILURE(3);

    private final int code;

    QBMessageState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code reads as SUCCESS.
     */
    public static QBMessageState parseByCode(int code) {
        for (QBMessageState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return SUCCESS;
    }
}
