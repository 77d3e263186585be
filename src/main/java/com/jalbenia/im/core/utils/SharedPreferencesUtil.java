package com.jalbenia.im.core.utils;

import com.jalbenia.im.contacts.model.QBUser;

/**
 * Static access to the current user and the friend-list sync values, over SharedPrefsHelper's
 * store.
 */
public class SharedPreferencesUtil {

    private static final String FRIENDS_NUM = "friends_num";
    private static final String FRIENDS_DATE = "friends_update_date";

    /**
     * The current user; an empty user when none is saved.
     */
    public static QBUser getQbUser() {
        QBUser user = SharedPrefsHelper.getInstance().getQbUser();
        return user != null ? user : new QBUser();
    }

    public static void saveQbUser(QBUser user) {
        SharedPrefsHelper.getInstance().saveQbUser(user);
    }

    public static void removeQbUser() {
        SharedPrefsHelper.getInstance().removeQbUser();
    }

    /**
     * Whether the current user has the IMS (phone) privilege.
     */
    public static boolean hasIms() {
        String ims = getQbUser().getIsIMS();
        return "1".equals(ims) || "true".equalsIgnoreCase(ims);
    }

    /**
     * The time of the last friend-list download.
     */
    public static void saveDate(String date) {
        SharedPrefsHelper.getInstance().save(FRIENDS_DATE, date);
    }

    public static void saveFrinendsNum(int num) {
        SharedPrefsHelper.getInstance().save(FRIENDS_NUM, num);
    }

    public static int getFriendsNum() {
        return SharedPrefsHelper.getInstance().get(FRIENDS_NUM, 0);
    }
}
