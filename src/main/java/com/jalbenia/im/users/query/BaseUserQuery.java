package com.jalbenia.im.users.query;

import com.jalbenia.im.auth.parser.UserParser;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.contacts.model.QBUserDeserializer;

import internet.query.JsonQuery;

/**
 * A query about one user: the reply is parsed into a QBUser and copied into the given user.
 */
public class BaseUserQuery extends JsonQuery {

    protected QBUser user;

    public BaseUserQuery(QBUser user) {
        this.user = user;
        this.originalObject = user;
        UserParser userParser = new UserParser(this);
        userParser.setDeserializer(QBUser.class);
        userParser.putJsonTypeAdapter(QBUser.class, new QBUserDeserializer());
        setParser(userParser);
    }
}
