/*
 * Reports the session as active in every case; isSessionActive returns true without checking
 * anything.
 */
package com.jalbenia.im.core.utils;

public class QbAuthUtils {


    public static boolean isSessionActive() {
        return true;
    }


}
