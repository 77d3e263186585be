package com.jalbenia.im.core.account.model;

/**
 * The account settings that a QBSettingsSaver stores with a time.
 */
public class QBAccountSettings {
}
