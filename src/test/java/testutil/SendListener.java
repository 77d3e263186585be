/*
 * Records MessageSendListener callbacks for tests. Each callback appends its name to events. Every
 * callback except onSending also keeps the message in sent, and success also keeps the local id.
 * await polls events for one name through Await.until with a limit of 15000.
 */
package testutil;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.QBChatMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * A MessageSendListener that keeps what it hears.
 */
public class SendListener implements MessageSendListener {
    /**
     * A copy-on-write list lets the test thread scan it while callbacks append to it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile QBChatMessage sent;
    public volatile String localId;

    @Override
    public void onSending(String dialogId, QBChatMessage message, String errorMsgId) {
        // onSending keeps no message, so sent still holds whatever an earlier callback stored.
        events.add("sending");
    }

    @Override
    public void onSendSuccess(String localId, String msgType, QBChatMessage message, String dialogId) {
        this.localId = localId;
        sent = message;
        events.add("success");
    }

    @Override
    public void onSendFailure(JSONObject sBody, QBChatMessage message, String errorMsgId) {
        sent = message;
        events.add("failure");
    }

    @Override
    public void onFileFailure(QBChatMessage message, String chatId) {
        sent = message;
        events.add("fileFailure");
    }

    public SendListener await(String event) {
        // contains matches any earlier occurrence too, so an event already recorded ends the wait
        // at once.
        Await.until(() -> events.contains(event), 15000);
        return this;
    }
}
