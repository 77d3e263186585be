package com.jalbenia.im.chat.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads a server message: its own keys as QBChatMessage names them, and the extra through
 * ChatMessageExtraDeserializer (whose key rules differ from plain Gson's). A received message is
 * sent already.
 */
public class QBChatMessageDeserializer implements JsonDeserializer<QBChatMessage> {

    @Override
    public QBChatMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        JsonElement extra = object.remove("extra");
        QBChatMessage message = new Gson().fromJson(object, QBChatMessage.class);
        if (extra != null && extra.isJsonObject()) {
            Gson extraGson = new GsonBuilder().registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer()).create();
            message.setExtra(extraGson.fromJson(extra, ChatMessageExtra.class));
        }
        message.setSendState(QBMessageState.SUCCESS);
        return message;
    }
}
