/*
 * Holds a limited set of users read from the "data" key.
 */
package com.jalbenia.im.contacts.model;

import com.jalbenia.im.core.model.QBEntityLimited;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Value Object for holding Limited collection of QBUsers
 * @see com.jalbenia.im.core.model.QBEntityLimited
 */
public class QBUsersLimited extends QBEntityLimited {

    @SerializedName("data")
    private ArrayList<QBUser> items;

    public QBUsersLimited() {

    }

    public ArrayList<QBUser> getItems() {
        return items;
    }

    public void setItems(ArrayList<QBUser> items) {
        this.items = items;
    }

    @Override
    public ArrayList<QBUser> getEntity() {
        // Returns the stored list itself, not a copy, unlike QBUserPaged.getEntity. It is null
        // when "data" was absent.
        return items;
    }
}
