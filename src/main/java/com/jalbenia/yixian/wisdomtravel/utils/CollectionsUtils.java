package com.jalbenia.yixian.wisdomtravel.utils;

import com.jalbenia.im.contacts.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collection helpers for the call screens.
 */
public class CollectionsUtils {

    /** The ids of the users, in their order. */
    public static ArrayList<String> getIdsSelectedOpponents(Collection<QBUser> users) {
        ArrayList<String> ids = new ArrayList<>();
        if (users != null) {
            for (QBUser user : users) {
                ids.add(user.getId());
            }
        }
        return ids;
    }
}
