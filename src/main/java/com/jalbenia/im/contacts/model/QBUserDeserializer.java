/*
 * Turns a Gson JSON element into a QBUser by writing it back to text, parsing that text with
 * org.json, and handling its keys one at a time. Each recognised key goes to the matching setter,
 * and a JSON null becomes an empty string. Keys not listed, such as email, custom_data or
 * user_tags, are ignored. On a JSONException it prints the stack trace and returns the user built
 * so far, so the result may be partly filled or empty.
 */
package com.jalbenia.im.contacts.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QBUserDeserializer implements JsonDeserializer<QBUser> {

    @Override
    public QBUser deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) {
        // Created before parsing, so the catch path still has a user to return.
        final QBUser user = new QBUser();

        try {
            final String jsonStr = json.toString();

            // Throws JSONException when the element is not an object, for example an array, which
            // leaves the returned user empty.
            final JSONObject userObj = new JSONObject(jsonStr);

            final Iterator userKeysIter = userObj.keys();

            while (userKeysIter.hasNext()) {

                String key = (String)userKeysIter.next();
                // For {"full_name": null}, fullName becomes "" rather than staying null. Key order
                // does not matter, because each key sets only its own field.
                final String strVal = userObj.isNull(key) ? "" : userObj.getString(key);

                // The id is read from "_id". A plain "id" key falls through and is ignored.
                if (key.equals("_id")) {
                    user.setId(strVal);
                } else if (key.equals("full_name")) {
                    user.setFullName(strVal);
                } else if (key.equals("phone")) {
                    user.setPhone(strVal);
                } else if (key.equals("full_name_pinyin")) {
                    user.setFullNamePinyin(strVal);
                } else if (key.equals("region")) {
                    user.setRegion(strVal);
                } else if (key.equals("avatar")) {
                    user.setAvatar(strVal);
                } else if (key.equals("memo")) {
                    user.setMemo(strVal);
                } else if (key.equals("nick_name")) {
                    user.setNickName(strVal);
                } else if (key.equals("gender")) {
                    user.setGender(strVal);
                } else if (key.equals("about")) {
                    user.setAbout(strVal);
                } else if (key.equals("login")){
                    user.setLogin(strVal);
                } else if (key.equals("password")){
                    user.setPassword(strVal);
                } else if (key.equals("last_request_at")){
                    // A null (mapped to "") is skipped. Otherwise the value must be an integral
                    // number or a numeric string; text like "1.5" makes Long.parseLong throw
                    // NumberFormatException, which is not caught below and leaves this method.
                    if (!strVal.isEmpty()) user.setLastRequestAt(Long.parseLong(strVal));
                } else if (key.equals("created_at")) {
                    // created_at and updated_at follow the same skip-on-empty and parse rules as
                    // last_request_at.
                    if (!strVal.isEmpty()) user.setCreatedAt(Long.parseLong(strVal));
                } else if (key.equals("updated_at")) {
                    if (!strVal.isEmpty()) user.setUpdatedAt(Long.parseLong(strVal));
                } else if (key.equals("hidden_dialogs")) {
                    final ArrayList<String> dialogs = new ArrayList<String>();
                    // A value that is not an array makes optJSONArray return null, and the key
                    // is skipped.
                    final JSONArray dialogsJSONArr = userObj.optJSONArray(key);
                    if( dialogsJSONArr != null){
                        for(int i = 0; i < dialogsJSONArr.length(); ++i){
                            dialogs.add(dialogsJSONArr.getString(i));
                        }
                        // The user's hidden list is replaced by this new ArrayList, not merged
                        // into the default empty one.
                        user.setHideDialogList(dialogs);
                    }
                } else if (key.equals("top_dialogs")) {
                    final ArrayList<String> dialogs = new ArrayList<String>();
                    final JSONArray dialogsJSONArr = userObj.optJSONArray(key);
                    if( dialogsJSONArr != null){
                        String dialog = "";
                        for(int i = 0; i < dialogsJSONArr.length(); ++i){
                            dialog = dialogsJSONArr.getString(i);
                            dialogs.add(dialog);
                        }
                        // top_dialogs and mute_notifications are read the same way, each replacing
                        // its list only when the value is an array.
                        user.setTopDialogList(dialogs);
                    }
                } else if (key.equals("mute_notifications")) {
                    final ArrayList<String> dialogs = new ArrayList<String>();
                    final JSONArray dialogsJSONArr = userObj.optJSONArray(key);
                    if( dialogsJSONArr != null){
                        for(int i = 0; i < dialogsJSONArr.length(); ++i){
                            dialogs.add(dialogsJSONArr.getString(i));
                        }
                        user.setMuteDialogList(dialogs);
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught. Keys handled before the failure stay set on the
            // returned user.
            e.printStackTrace();
        }

        return user;
    }
}
