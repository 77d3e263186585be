/*
 * Gson-mapped wrapper whose session field is filled from the JSON key "session"; getEntity and
 * getSession both return that same field.
 */
package com.jalbenia.im.auth.model;

import com.jalbenia.im.core.model.QBEntityWrap;
import com.google.gson.annotations.SerializedName;

public class QBSessionWrap implements QBEntityWrap {

    @SerializedName("session")
    QBSession session;


    @Override
    public QBSession getEntity() {
        return session;
    }

	public QBSession getSession() {
		return session;
	}

	public void setSession(QBSession session) {
		this.session = session;
	}
}
