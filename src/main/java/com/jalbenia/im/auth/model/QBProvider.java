/*
 * Public static string constants for the facebook, twitter and twitter_digits provider names.
 */
package com.jalbenia.im.auth.model;

public class QBProvider {
    public static String FACEBOOK = "facebook";
    public static String TWITTER = "twitter";
    public static String TWITTER_DIGITS = "twitter_digits";
}
