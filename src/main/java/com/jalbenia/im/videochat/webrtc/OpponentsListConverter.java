/*
 * Turns an opponents list into a JSON array and back by delegating to OpponentsSerializer.
 */
package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.chat.transform.Transformer;
import com.jalbenia.im.core.helper.Lo;
import com.jalbenia.im.videochat.webrtc.serialization.OpponentsSerializer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Converter to get JSONArray from opponents list and vise versa.
 */

public class OpponentsListConverter implements Transformer {
    @Override
    public Object transform(Object opponentsList) {
        // The argument must be a List; any other type fails the cast.
        List users = (List) opponentsList;
        JSONArray opponents = OpponentsSerializer.toJsonArray(users);
        return opponents;
    }

    /**
     * Returns null, after logging, when the array cannot be parsed, so callers must handle a null
     * list.
     */
    public Object fromJson(Object jsonOpponents) {
        List opponents = null;
        try {
            opponents = OpponentsSerializer.fromJsonArray((JSONArray) jsonOpponents);
        } catch (JSONException e) {
            Lo.e("Failed to parse OpponentsList");
        }
        return opponents;
    }
}
