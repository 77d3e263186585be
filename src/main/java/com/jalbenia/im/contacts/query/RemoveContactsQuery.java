/*
 * POST query to contacts/removeContactsSchema that sends the contacts to delete for one owner as a
 * single JSON string parameter.
 */
package com.jalbenia.im.contacts.query;

import com.jalbenia.im.contacts.model.QBContact;
import com.google.gson.Gson;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoveContactsQuery extends JsonQuery {
    private List<QBContact> contacts;
    private String ownerId;

    public RemoveContactsQuery(List<QBContact> contacts, String ownerId) {
        this.ownerId = ownerId;
        this.contacts = contacts;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("contacts", "removeContactsSchema");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);

        Map<String, String> requestParams = request.getParameters();

        Gson gson = new Gson();
        // Wraps both values in one map, so Gson emits one object with keys contactsSchemas and id,
        // for example id "42" with the contact list, sent under contactsJson. A null contacts list
        // makes Gson drop that key under its default settings.
        Map<String, Object> contactMap = new HashMap<>();
        contactMap.put("contactsSchemas", contacts);
        contactMap.put("id", ownerId);
        putValue(requestParams, "contactsJson", gson.toJson(contactMap));
    }
}
