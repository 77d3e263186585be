package com.jalbenia.im.dialog.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A dialog's custom data: a class name and its fields.
 */
public class QBDialogCustomData implements Serializable {

    private String className;
    private final HashMap<String, Object> fields = new HashMap<>();

    public void setClassName(String className) {
        this.className = className;
    }


    public HashMap<String, Object> getFields() {
        return fields;
    }
}
