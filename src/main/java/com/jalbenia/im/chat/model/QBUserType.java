package com.jalbenia.im.chat.model;

/**
 * How a user stands to the current user; the code is what the users table and QBUser store.
 */
public enum QBUserType {
    STRANGER(0), FRIEND(1), APPLYING(2), WAITING(3), SELF(4);

    private final int code;

    QBUserType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code reads as STRANGER.
     */
    public static QBUserType parseByCode(int code) {
        for (QBUserType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return STRANGER;
    }
}
