/*
 * Lets Gson read a string list that arrives either as a JSON array or as a single comma-joined
 * string. Any other shape gives an empty list.
 */
package com.jalbenia.im.users.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.jalbenia.im.core.helper.StringifyArrayList;

import java.lang.reflect.Type;

/**
 * Reads a StringifyArrayList from a JSON array or from one comma-joined string.
 */
public class StringifyArrayListAdapter implements JsonDeserializer<StringifyArrayList<String>> {

    @Override
    public StringifyArrayList<String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        StringifyArrayList<String> list = new StringifyArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                // Items are taken as text, so a number such as 5 becomes "5".
                list.add(item.getAsString());
            }
        } else if (json.isJsonPrimitive() && !json.getAsString().isEmpty()) {
            // String.split keeps spaces and drops trailing empty parts: "a, b," gives "a" and "
            // b".
            list.add(json.getAsString().split(","));
        }
        return list;
    }
}
