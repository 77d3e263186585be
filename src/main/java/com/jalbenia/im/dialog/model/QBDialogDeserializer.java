/*
 * Builds a QBChatDialog from a JSON object by reading each value as a string and dispatching on
 * its key: numeric fields are parsed, occupants are handed to QBUserDeserializer, and "data" goes
 * through QBDialogCustomDataDeserializer. Keys that match no branch are ignored. A JSONException
 * is logged and the dialog filled so far is returned.
 */
package com.jalbenia.im.dialog.model;

import android.text.TextUtils;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.contacts.model.QBUserDeserializer;
import com.jalbenia.im.core.helper.Lo;
import com.google.gson.Gson;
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

/**
 * Deserializer for chat dialog object
 */
public class QBDialogDeserializer implements JsonDeserializer<QBChatDialog> {

    @Override
    public QBChatDialog deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        QBChatDialog qbChatDialog = new QBChatDialog();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json.toString());

            Iterator<String> keysIterator = jsonObject.keys();

            while (keysIterator.hasNext()) {
                String key;
                String value;

                key = keysIterator.next();
                // A JSON null becomes the empty string, so setters below get "" rather than null,
                // and the numeric parses see "" as their input.
                if (jsonObject.isNull(key)) {
                    value = "";
                } else {
                    // Android's getString turns numbers and booleans into their text, so a numeric
                    // created_at such as 1500000000 arrives as "1500000000".
                    value = jsonObject.getString(key);
                }

                if ("created_at".equals(key)) {
                    qbChatDialog.setCreatedAt(Long.parseLong(value));
                    continue;
                }

                if ("updated_at".equals(key)) {
                    qbChatDialog.setUpdatedAt(Long.parseLong(value));
                    continue;
                }

                if ("_id".equals(key)) {
                    qbChatDialog.setDialogId(String.valueOf(value));
                    continue;
                }

                if ("last_message".equals(key)) {
                    qbChatDialog.setLastMessage(value);
                    continue;
                }

                if ("last_message_date_sent".equals(key)) {
                    // A null date arrives as "" and is skipped, leaving the field unset instead of
                    // parsing an empty string.
                    if (!TextUtils.isEmpty(value)) {
                        qbChatDialog.setLastMessageDateSent(Long.parseLong(value));
                    }
                    continue;
                }

                if ("last_message_user_id".equals(key)) {
                    // The raw string goes to the setter; a NumberFormatException from it is logged
                    // and the field left unset.
                    try {
                        qbChatDialog.setLastMessageUserId(value);
                    } catch (NumberFormatException e) {
                        Lo.g("Can't parse lastMessageUserId field in chat dialog");
                    }
                    continue;
                }

                if ("photo".equals(key)) {
                    qbChatDialog.setPhoto(String.valueOf(value));
                    continue;
                }

                if ("type".equals(key)) {
                    // An unknown code such as 4 makes parseByCode return null, so the dialog's
                    // type is set to null.
                    qbChatDialog.setType(QBDialogType.parseByCode(Integer.parseInt(value)));
                    continue;
                }

                if ("user_id".equals(key)) {
                    qbChatDialog.setUserId(value);
                    continue;
                }

                if ("xmpp_room_jid".equals(key)) {
                    qbChatDialog.setRoomJid(value);
                    continue;
                }

                if ("unread_messages_count".equals(key)) {
                    try {
                        // A null count arrives as "", Integer.valueOf throws, and the count is
                        // logged as unparseable and left unset.
                        qbChatDialog.setUnreadMessageCount(Integer.valueOf(value));
                    } catch (NumberFormatException e) {
                        Lo.g("Can't parse unreadMessageCount field in chat dialog");
                    }
                    continue;
                }

                if ("name".equals(key)) {
                    qbChatDialog.setName(value);
                    continue;
                }

                if ("name_pinyin".equals(key)) {
                    qbChatDialog.setNamePinyin(value);
                    continue;
                }

                if ("occupants_ids".equals(key)) {
                    ArrayList<String> occupantIds = new ArrayList<>();
                    // getJSONArray throws JSONException for a value that is not an array,
                    // including JSON null, which ends the loop through the outer catch and leaves
                    // unvisited keys unset.
                    JSONArray occupants = jsonObject.getJSONArray(key);
                    if (occupants != null) {
                        for (int i = 0; i < occupants.length(); ++i) {
                            occupantIds.add(occupants.getString(i));
                        }
                        qbChatDialog.setOccupantsIds(occupantIds);
                    }
                    continue;
                }

                if (key.equals("occupants")) {
                    ArrayList<QBUser> occupantUsers = new ArrayList<>();
                    JSONArray occupants = jsonObject.getJSONArray(key);
                    if (occupants != null) {
                        for (int i = 0; i < occupants.length(); ++i) {
                            // Null entries are skipped, so the user list can be shorter than the
                            // array; for example, [u1, null, u2] gives two users.
                            if (!occupants.isNull(i)) {
                                JSONObject occupantJson = occupants.getJSONObject(i);
                                String qbUserAsString = occupantJson.toString();

                                // Each occupant is re-serialized and parsed by its own Gson
                                // instance with QBUserDeserializer registered, so user fields
                                // follow that deserializer's rules.
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.registerTypeAdapter(QBUser.class, new QBUserDeserializer());

                                QBUser qbUser = gsonBuilder.create().fromJson(qbUserAsString, QBUser.class);
                                occupantUsers.add(qbUser);
                            }
                        }
                        qbChatDialog.setOccupantUsers(occupantUsers);
                    }
                    continue;
                }

                if ("data".equals(key)) {
                    GsonBuilder customDataBuilder = new GsonBuilder();
                    customDataBuilder.registerTypeAdapter(QBDialogCustomData.class, new QBDialogCustomDataDeserializer());
                    Gson customGson = customDataBuilder.create();
                    // value is the data object's JSON text; for a null "data" it is "", which Gson
                    // parses to null, so the custom data is set to null.
                    QBDialogCustomData customData = customGson.fromJson(value, QBDialogCustomData.class);

                    qbChatDialog.setCustomData(customData);
                }
            }
        } catch (JSONException e) {
            // Logging instead of rethrowing means malformed JSON gives the caller a partly filled
            // dialog rather than an exception.
            Lo.g(e);
        }
        return qbChatDialog;
    }
}
