/*
 * Converts opponent id lists to JSON arrays of strings and back. Each element passes through
 * String.valueOf, so numbers return as text: [5, 7] goes out as ["5","7"] and comes back as "5"
 * and "7". A null element is written as the text "null".
 */
package com.jalbenia.im.videochat.webrtc.serialization;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Opponent id lists to and from JSON arrays of strings.
 */
public class OpponentsSerializer {

    public static JSONArray toJsonArray(List opponents) {
        JSONArray array = new JSONArray();
        for (Object opponent : opponents) {
            array.put(String.valueOf(opponent));
        }
        return array;
    }

    public static List fromJsonArray(JSONArray array) throws JSONException {
        List<String> opponents = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            opponents.add(array.getString(i));
        }
        return opponents;
    }
}
