/*
 * Base for dialog requests. It sets the parser to read QBChatDialog through QBDialogDeserializer
 * and points the URL at chat/Dialog. Subclasses add the HTTP method, parameters or a longer path.
 */
package com.jalbenia.im.dialog.query;

import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogDeserializer;

import internet.parser.QBJsonParser;
import internet.query.JsonQuery;

public abstract class BaseDialogQuery  extends JsonQuery {

    public BaseDialogQuery() {
        QBJsonParser parser = getParser();
        parser.setDeserializer(QBChatDialog.class);
        parser.putJsonTypeAdapter(QBChatDialog.class, new QBDialogDeserializer());

    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat", "Dialog");
    }

}
