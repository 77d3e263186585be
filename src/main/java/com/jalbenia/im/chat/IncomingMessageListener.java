/*
 * Starts a new ProcessThread of the service for each incoming event. The first argument is used as
 * the JSON payload and the last as the Ack, so the handling runs off the emitting thread.
 */
package com.jalbenia.im.chat;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

class IncomingMessageListener implements Emitter.Listener {

    final QBChatService service;

    IncomingMessageListener(QBChatService service) {
        this.service = service;
    }

    @Override
    public void call(Object... objects) {
        service.new ProcessThread((JSONObject) objects[0], (Ack) objects[objects.length - 1]).start();
    }
}
