/*
 * Gson adapter that turns one dialog JSON object into a QBChatDialog by re-parsing it with
 * org.json and walking every key. Recognised keys are copied into setters as text, parsed numbers,
 * a list of occupant id strings, or QBUser objects built by a nested Gson with QBUserDeserializer;
 * any other key is ignored. A JSONException anywhere stops the walk, and the partly filled dialog
 * is still returned.
 */
package com.jalbenia.im.dialog.model;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.contacts.model.QBUserDeserializer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QBChatDialogDeserializer implements JsonDeserializer {

    @Override
    public QBChatDialog deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
        QBChatDialog qbChatDialog = new QBChatDialog();
        try {
            // The Gson tree is turned back into text so that org.json can iterate its keys.
            String jsonObj = json.toString();
            JSONObject jObjChatDialog = new JSONObject(jsonObj);

            // Keys arrive in the JSONObject's order, so each branch works on its own and no setter
            // may rely on another having run first.
            Iterator iter = jObjChatDialog.keys();
            while(iter.hasNext()){
                String key = (String)iter.next();
                String value;
                // A JSON null becomes "", so string fields get empty text rather than null.
                if(!jObjChatDialog.isNull(key)) value = jObjChatDialog.getString(key);
                else value = "";

                // The same value fills both id and dialogId.
                if(key.equals("_id")) {
                    qbChatDialog.setId(value);
                    qbChatDialog.setDialogId(value);
                } else if(key.equals("name")) {
                    qbChatDialog.setName(value);
                } else if(key.equals("type")) {
                    // type and the three timestamps must be numeric text (a null last_message_date_sent
                    // is skipped); a NumberFormatException is not caught here.
                    qbChatDialog.setType(QBDialogType.parseByCode(Integer.parseInt(value)));
                } else if(key.equals("user_id")) {
                    qbChatDialog.setUserId(value);
                } else if(key.equals("photo")) {
                    qbChatDialog.setPhoto(value);
                } else if(key.equals("last_message")) {
                    qbChatDialog.setLastMessage(value);
                } else if(key.equals("last_message_user_id")) {
                    qbChatDialog.setLastMessageUserId(value);
                } else if(key.equals("last_message_date_sent")) {
                    // Empty text, as from a null date, leaves the date unset, while "1500" would
                    // be stored as 1500L.
                    if(!value.isEmpty()) qbChatDialog.setLastMessageDateSent(Long.parseLong(value));
                } else if(key.equals("created_at")) {
                    qbChatDialog.setCreatedAt(Long.parseLong(value));
                } else if(key.equals("updated_at")) {
                    qbChatDialog.setUpdatedAt(Long.parseLong(value));
                } else if(key.equals("occupants_ids")) {
                    ArrayList<String> occupantsIds = new ArrayList<String>();
                    JSONArray jsonOccupantsIds = jObjChatDialog.getJSONArray(key);
                    if(jsonOccupantsIds != null) {
                        // Each element is read with getString, so ids are kept as text in array
                        // order.
                        for(int i=0; i< jsonOccupantsIds.length(); i++) occupantsIds.add(jsonOccupantsIds.getString(i));
                        qbChatDialog.setOccupantsIds(occupantsIds);
                    }
                } else if(key.equals("occupants")) {
                    ArrayList<QBUser> occupants = new ArrayList<QBUser>();
                    JSONArray jsonOccupants = jObjChatDialog.getJSONArray(key);
                    if(jsonOccupants != null) {
                        for(int i=0; i< jsonOccupants.length(); i++) {
                            // Null entries are skipped, so the occupant list can be shorter than
                            // the JSON array.
                            if(!jsonOccupants.isNull(i)) {
                                String userToString = jsonOccupants.getJSONObject(i).toString();

                                // A fresh builder with QBUserDeserializer is made for each
                                // occupant, and the entry is re-parsed from its text form.
                                GsonBuilder gson = new GsonBuilder();
                                gson.registerTypeAdapter(QBUser.class, new QBUserDeserializer());
                                QBUser user = gson.create().fromJson(userToString, QBUser.class);

                                occupants.add(user);
                            }
                        }
                        qbChatDialog.setOccupantUsers(occupants);
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, and the fields set before it stay in the returned
            // dialog.
            e.printStackTrace();
        }

        return qbChatDialog;
    }
}
