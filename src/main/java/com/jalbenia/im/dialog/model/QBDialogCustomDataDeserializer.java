/*
 * Turns a JSON object into QBDialogCustomData for Gson: the element is re-read as an org.json
 * JSONObject, and each key is sorted into the class name, a list, or a plain value in the fields
 * map. On a JSONException the stack trace is printed and the object filled so far is returned.
 */
package com.jalbenia.im.dialog.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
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
 * Deserializer for custom data object in chat dialog
 */
public class QBDialogCustomDataDeserializer implements JsonDeserializer<QBDialogCustomData> {

    @Override
    public QBDialogCustomData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        QBDialogCustomData customData = new QBDialogCustomData();

        JSONObject object;
        JSONArray arrayValue;

        try {
            // A non-object input, such as a JSON array, throws here and yields an empty
            // QBDialogCustomData.
            object = new JSONObject(json.toString());
            Iterator<String> keysIterator = object.keys();

            while (keysIterator.hasNext()) {
                String key = keysIterator.next();

                Object value = object.get(key);

                // class_name is matched before the array check, so its value is always stored as
                // text via String.valueOf, never in the fields map.
                if ("class_name".equals(key)) {
                    customData.setClassName(String.valueOf(value));
                    continue;
                }

                if (value instanceof JSONArray) {
                    arrayValue = (JSONArray) value;
                    parseArrayValue(arrayValue, customData, key);
                    continue;
                }

                // A JSON null or a value equal to the string "null" becomes a Java null here.
                if (value == JSONObject.NULL || value.equals("null")) {
                    value = null;
                }

                customData.getFields().put(key, value);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return customData;
    }

    /**
     * Copies the array elements in order into an ArrayList stored under key; nested objects or
     * arrays stay as org.json JSONObject or JSONArray and are not converted.
     */
    private boolean parseArrayValue(JSONArray arrayValue, QBDialogCustomData customData, String key) {
        ArrayList<Object> key_arrList = new ArrayList<>();

        for (int i = 0; i < arrayValue.length(); i++) {
            try {
                key_arrList.add(arrayValue.get(i));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        customData.getFields().put(key, key_arrList);
        return true;
    }
}
