/*
 * Tests text and structured messages between Alice (u1) and Bob (u2) on the test IM server that
 * Chat.start brings up. Outgoing messages are checked by what the peer receives. Incoming messages
 * and server notices are checked through listeners added with addMessageListener. The tests also
 * cover failure paths: an error ack, a location with no name, and RetrySendAck giving up on its
 * third attempt.
 */
package com.jalbenia.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalbenia.im.chat.model.ChatMessageExtra;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.core.QBSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.Await;
import testutil.Chat;
import testutil.ImServer;
import testutil.SendListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagingTest {

    private Chat chat;
    private final IMManager im = IMManager.getInstance();

    @Before
    public void setUp() throws Exception {
        chat = Chat.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        chat.close();
    }

    @Test
    public void aTextWithMentionsReachesThePeerAndTakesTheServersIdAndDate() throws Exception {
        QBChatMessage message = im.buildTextMessage(chat.dialog.getDialogId(), "hi @Bob");
        ChatMessageExtra extra = new ChatMessageExtra();
        // The mention list holds user ids, and it must come back to the peer as extra.at_list.
        extra.setAtList(Collections.singletonList("u2"));
        message.setExtra(extra);
        SendListener listener = new SendListener();

        im.sendTextMessage(message, listener);

        listener.await("success");
        JSONObject entry = chat.peer.next("message");
        JSONObject data = entry.getJSONObject("msgData");
        assertEquals("hi @Bob", data.getString("message"));
        assertEquals("u2", data.getJSONObject("extra").getJSONArray("at_list").getString(0));
        // On success the same local message object gets the server's _id and date_sent.
        assertEquals(data.getString("_id"), message.getId());
        assertEquals(data.getLong("date_sent"), message.getDateSent());
        assertEquals(QBMessageState.SUCCESS, message.getSendState());
    }

    @Test
    public void receivedMessagesReachTheMessageListeners() throws Exception {
        final List<QBChatMessage> received = new CopyOnWriteArrayList<>();
        // Events that are not chat messages come with a null message, and those are skipped.
        im.addMessageListener((senderId, type, message, room, raw) -> {
            if (message != null) {
                received.add(message);
            }
        });

        chat.peer.send("message", chat.dialog.getDialogId(), new JSONObject().put("message", "hello Alice"));

        Await.until(() -> !received.isEmpty());
        assertEquals("hello Alice", received.get(0).getBody());
        assertEquals("u2", received.get(0).getSenderId());
        assertEquals(chat.dialog.getDialogId(), received.get(0).getDialogId());

        chat.peer.send("image", chat.dialog.getDialogId(), new JSONObject().put("message", "http://img/a.jpg")
                .put("extra", new JSONObject().put("width", 320.4).put("height", 240.0).put("size", 2048.0)));
        Await.until(() -> received.size() == 2);
        assertEquals(320, received.get(1).getExtra().getWidth());
    }

    @Test
    public void serverNoticesOfReadsDialogsAndFriendRequestsReachTheMessageListeners() throws Exception {
        final List<String> notices = new CopyOnWriteArrayList<>();
        // Records each event as "type room"; for a friend request the room is null, as the last
        // assertion expects.
        im.addMessageListener((senderId, type, message, room, raw) -> notices.add(type + " " + room));
        String dialogId = chat.dialog.getDialogId();

        // Bob marks the dialog read, renames it and sends Alice a friend request, which should
        // give three notices.
        ImServer.call(chat.bobToken, "POST", "/chat/Dialog/" + dialogId + "/read");
        ImServer.call(chat.bobToken, "PUT", "/chat/Dialog/" + dialogId, "name", "Trip");
        ImServer.call(chat.bobToken, "POST", "/friend/addFriendRequest", "userId", "u1", "description", "hi");

        Await.until(() -> notices.size() >= 3);
        assertTrue(notices.contains("message:read " + dialogId));
        assertTrue(notices.contains("Ntf:Dialog " + dialogId));
        assertTrue(notices.contains("Ntf:friend null"));
    }

    @Test
    public void customMergeCardLocationAndArticleMessagesReachThePeer() throws Exception {
        String dialogId = chat.dialog.getDialogId();
        im.sendCustomMessage(im.buildCustomMessage(dialogId, "custom text", 1), new SendListener());
        assertEquals("custom text", chat.peer.next("message").getJSONObject("msgData").getString("message"));

        QBChatMessage first = im.buildTextMessage(dialogId, "first");
        // The two messages get dates 1 and 2 and are passed in reverse order, second before first.
        first.setDateSent(1);
        QBChatMessage second = im.buildTextMessage(dialogId, "second");
        second.setDateSent(2);
        im.sendMergeMessage(im.buildMergeMessage(dialogId, "", Arrays.asList(second, first)), new SendListener());
        JSONObject merge = chat.peer.next("combineMsg").getJSONObject("msgData");
        assertEquals("聊天记录", merge.getString("message"));
        // In the merged JSON, "first" must come before "second", so the entries follow their date
        // order and not the order they were given in; (?s) lets the dot also match line breaks.
        assertTrue(merge.getJSONObject("extra").getString("mergeJsonMessages").matches("(?s).*first.*second.*"));

        im.sendBusinessCard(im.buildBusinessCardMessage(chat.bob, dialogId), dialogId, new SendListener());
        // A business card for Bob carries his id, u2, as recommend_user_id.
        assertEquals("u2", chat.peer.next("PCardMsg").getJSONObject("msgData").getJSONObject("extra").getString("recommend_user_id"));

        // Points the map API at the test server, which the location send uses before the message
        // goes out.
        QBSettings.getInstance().setMapApiDomain(ImServer.url());
        im.sendMyLocationMessage(im.buildLocationMessage(dialogId, "Gate", "No. 1 Road", 120.5, 30.25), dialogId, new SendListener());
        JSONObject location = null;
        // Polls for up to 15 seconds in 100 ms steps, and calls next only once the peer has
        // received something.
        long end = System.currentTimeMillis() + 15000;
        while (location == null && System.currentTimeMillis() < end) {
            Await.idleFor(100);
            location = chat.peer.received.isEmpty() ? null : chat.peer.next("LBSMsg");
        }
        assertNotNull(location);
        JSONObject lbs = location.getJSONObject("msgData").getJSONObject("extra");
        // The build call takes longitude 120.5 before latitude 30.25, and both come back to the
        // peer as strings.
        assertEquals("30.25", lbs.getString("lat"));
        assertEquals("120.5", lbs.getString("lng"));
        assertTrue(lbs.getString("thumb").length() > 0);

        im.sendArticleMessage(im.buildArticleMessage(dialogId, Arrays.asList("u1", "u2"), "Title", "Desc", "http://img", "http://page"), dialogId, new SendListener());
        assertEquals("Title", chat.peer.next("article").getJSONObject("msgData").getJSONObject("extra").getString("title"));
    }

    @Test
    public void anErrorAckMarksTheMessageFailed() throws Exception {
        SendListener listener = new SendListener();
        // A dialog id that does not exist on the server makes the server answer with an error ack.
        QBChatMessage message = im.buildTextMessage("no-such-dialog", "lost");

        im.sendTextMessage(message, listener);

        listener.await("failure");
        assertEquals(QBMessageState.FAILURE, message.getSendState());
    }

    @Test
    public void aPlaceWithoutANameIsMarkedFailed() throws Exception {
        SendListener listener = new SendListener();
        QBSettings.getInstance().setMapApiDomain(ImServer.url());
        // A location whose place name is empty is expected to end as failed.
        QBChatMessage place = im.buildLocationMessage(chat.dialog.getDialogId(), "", "No. 1 Road", 120.5, 30.25);

        im.sendMyLocationMessage(place, chat.dialog.getDialogId(), listener);

        Await.until(() -> listener.events.contains("failure"), 15000);
        assertEquals(QBMessageState.FAILURE, place.getSendState());
    }

    @Test
    public void retriesStopAtThree() throws Exception {
        // Disconnects the service, then calls RetrySendAck by hand with an error ack.
        QBChatService.getInstance().disconnect();
        SendListener listener = new SendListener();
        QBChatMessage message = im.buildTextMessage(chat.dialog.getDialogId(), "x");
        JSONObject refused = new JSONObject("{\"msgType\":\"error\",\"msgData\":{\"errorCode\":500}}");

        // At attempt 2 an error ack reports nothing to the listener within 300 ms.
        new RetrySendAck(QBChatService.getInstance(), 2, "message", new JSONObject(), "d", new Thread(), message, listener).call(refused);
        Await.idleFor(300);
        assertTrue(listener.events.isEmpty());

        // At attempt 3 the same error ack reports "failure" at once and marks the message FAILURE.
        new RetrySendAck(QBChatService.getInstance(), 3, "message", new JSONObject(), "d", new Thread(), message, listener).call(refused);
        assertEquals(Collections.singletonList("failure"), listener.events);
        assertEquals(QBMessageState.FAILURE, message.getSendState());
    }
}
