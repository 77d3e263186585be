/*
 * Contract for saving account settings together with a date, and for restoring a date from
 * settings; the three constants hold key strings.
 */
package com.jalbenia.im.core;

import com.jalbenia.im.core.account.model.QBAccountSettings;

import java.util.Date;

public interface QBSettingsSaver {

    static final String API_DOMAIN = "qb_api_domain";
    static final String CHAT_DOMAIN = "qb_chat_domain";
    static final String LAST_UPDATE_TIME = "qb_last_update_time";

    public void save(QBAccountSettings settings, Date date);

    public Date restore(QBAccountSettings settings);
}
