/*
 * Maps each dialog type to the numeric code read from the JSON "type" field. parseByCode scans the
 * values in order and returns null, not INVALID, for an unmatched code such as 0.
 */
package com.jalbenia.im.dialog.model;

/**
 * Enum for chat dialog types
 */
public enum QBDialogType {
    PUBLIC_GROUP(1),
    GROUP(2),
    PRIVATE(3),
    INVALID(-1);

    private int code;

    QBDialogType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static QBDialogType parseByCode(int code) {
        QBDialogType dialogType = null;

        QBDialogType[] dialogTypes = values();
        for (QBDialogType type : dialogTypes) {
            if(type.getCode() == code) {
                dialogType = type;
                break;
            }
        }

        return dialogType;
    }
}
