/*
 * The three id lists sit under a nested data object. Any list missing from the parsed reply stays
 * null, because none of the fields has a default.
 */
package com.jalbenia.im.dialog.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of chat/allType: the current user's pinned, muted and visible dialog ids.
 */
public class QBSynsDialogList {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<String> topDialogs;
        private List<String> muteNotifications;
        private ArrayList<String> userDialogs;

        public List<String> getTopDialogs() {
            return topDialogs;
        }

        public List<String> getMuteNotifications() {
            return muteNotifications;
        }

        public ArrayList<String> getUserDialogs() {
            return userDialogs;
        }
    }
}
