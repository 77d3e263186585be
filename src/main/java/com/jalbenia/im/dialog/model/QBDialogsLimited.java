/*
 * Gson target for a page of dialogs: the "dialogs" array fills items, and getEntity, the
 * QBEntityLimited override, returns the same list as getItems.
 */
package com.jalbenia.im.dialog.model;

import com.jalbenia.im.core.model.QBEntityLimited;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * {@link QBEntityLimited} implementation for paged dialogs
 */
public class QBDialogsLimited extends QBEntityLimited {

    @SerializedName("dialogs")
    private ArrayList<QBChatDialog> items;

    public ArrayList<QBChatDialog> getItems() {
        return items;
    }

    public void setItems(ArrayList<QBChatDialog> dialogs) {
        this.items = dialogs;
    }

    @Override
    public ArrayList<QBChatDialog> getEntity() {
        return items;
    }
}
