/*
 * POST query to contacts/saveContactsSchema that uploads a contact list for one owner. Its
 * parameters have the same shape as RemoveContactsQuery, and only the endpoint differs.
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

public class SaveContactsQuery extends JsonQuery {
    private List<QBContact> contacts;
    private String ownerId;

    public SaveContactsQuery(List<QBContact> contacts, String ownerId) {
        this.contacts = contacts;
        this.ownerId = ownerId;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("contacts", "saveContactsSchema");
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
        // Both values travel as one JSON string in contactsJson, with keys contactsSchemas and id.
        // Gson serializes each QBContact by reflection, so that class's fields set the nested
        // keys.
        Map<String, Object> contactMap = new HashMap<>();
        contactMap.put("contactsSchemas", contacts);
        contactMap.put("id", ownerId);
        putValue(requestParams, "contactsJson", gson.toJson(contactMap));
    }

}
