/*
 * Drives calls through WeMeetingRTCManager as the app does, with the SDK logged in as u1 and two
 * raw peers, Bob (u2, chat.peer) and Carol (u3), exchanging signaling messages through ImServer.
 * signal(peer, to, message) sends from a peer to u1 or to "kurento", next(peer, command) waits for
 * the next message of that command the peer receives, and CallScreen turns every callback into a
 * string in events, which await() polls. One-to-one calls go straight between users; group calls
 * address "kurento". The order is fixed: a session is created or received, initCurrentSession
 * registers the callbacks, then startCall or acceptCall.
 */
package com.jalbenia.im.videochat;

import static testutil.Signals.call;
import static testutil.Signals.next;
import static testutil.Signals.reply;
import static testutil.Signals.signal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.videochat.webrtc.CallService;
import com.jalbenia.im.videochat.webrtc.QBRTCConfig;
import com.jalbenia.im.videochat.webrtc.QBRTCSession;
import com.jalbenia.im.videochat.webrtc.QBSignalingSpec;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientSessionCallbacksImpl;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSignalingCallback;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCException;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCSignalException;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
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
import testutil.Peer;
import testutil.Result;

/**
 * Calls between the SDK (u1, as the app drives it) and raw clients speaking QBSignalingSpec's
 * format (Bob u2, Carol u3) through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallTest {

    /**
     * Conference type the peers put in the calls they place to u1.
     */
    private static final String P2P_AUDIO = "QB_CONFERENCE_TYPE_P2P_AUDIO";
    /**
     * A concurrent list, so callbacks can append while await() polls it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One object serves as all four callback kinds initCurrentSession takes.
     */
    private final CallScreen screen = new CallScreen();
    private Chat chat;
    private Peer carol;
    private String carolToken;
    private WeMeetingRTCManager rtc;

    @Before
    public void setUp() throws Exception {
        // Chat.start provides the logged-in user (chat.me), Bob's peer (chat.peer) and a dialog
        // with Bob (chat.dialog).
        chat = Chat.start(RuntimeEnvironment.getApplication());
        // Carol's token serves both her peer connection and direct server calls made in her name.
        carolToken = ImServer.createUser("u3", "Carol", "13800000003").getString("token");
        carol = new Peer("u3", carolToken, "carol-device");
        rtc = WeMeetingRTCManager.getInstance();
        // Fires when a call comes in, before any session callbacks are registered, so it is how
        // incoming calls are detected.
        rtc.addWeMeetingRtcManagerCallbacks(() -> events.add("onReceiveCall"));
    }

    @After
    public void tearDown() {
        carol.close();
        chat.close();
    }

    @Test
    public void loginStartsTheCallServiceAndAnAcceptedIncomingCallRunsUntilTheCallerHangsUp() throws Exception {
        // Login has already started CallService, the first service recorded.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallService.class.getName(), service.getComponent().getClassName());
        // a dialog only the server has: the SDK fetches and stores it for the call
        String dialogId = new JSONObject(ImServer.call(carolToken, "POST", "/chat/Dialog", "type", "3", "occupants_ids", "u1")).getString("_id");
        // Arguments: session id, caller, dialog, conference type, then the called users.
        JSONObject call = call("s1", "u3", dialogId, P2P_AUDIO, "u1");

        signal(carol, "u1", call);
        await("onReceiveCall");
        QBRTCSession session = rtc.getCurrentSession();
        assertEquals("u3", session.getCallerID());
        // The dialog is fetched from the server after the call arrives, so it is awaited before
        // the session is set up.
        Await.until(() -> session.getDialog() != null);
        rtc.initCurrentSession(chat.me, screen, screen, screen, screen);
        rtc.acceptCall();

        // The answer must carry audio only: the pattern needs "answer" and ends at " m=audio".
        assertTrue(next(carol, "accept").getString("sdp").matches(".*answer.* m=audio"));
        next(carol, "startCount");
        assertTrue(events.containsAll(Arrays.asList("connecting u3", "connected u3")));
        // isEnd "true" ends the whole call, so the session closes and the manager drops it.
        signal(carol, "u1", reply(call, "hangUp", null).put("isEnd", "true"));
        await("closed");
        assertTrue(events.contains("hangUp u3"));
        assertNull(rtc.getCurrentSession());
    }

    @Test
    public void anAcceptedVideoCallConnectsAndHangingUpEndsItForBoth() throws Exception {
        // u1 is in the list, yet the sent call names only u2 as opponent: the caller is left out
        // of opponentsIDs.
        QBRTCSession session = place(true, chat.dialog, "u1", "u2");
        JSONObject call = next(chat.peer, "call");
        assertEquals(session.getSessionID(), call.getString("sessionID"));
        assertEquals("[\"u2\"]", call.getJSONArray("opponentsIDs").toString());
        assertTrue(call.getString("sdp").contains("m=video"));

        // Bob's answer holds audio and video, giving both local and remote video; after startCount
        // is exchanged, the call counts as running.
        signal(chat.peer, "u1", reply(call, "accept", "bob answer m=audio m=video 640x480"));
        next(chat.peer, "startCount");
        signal(chat.peer, "u1", reply(call, "startCount", null));
        await("startCount u2");
        assertTrue(events.containsAll(Arrays.asList("localVideo", "accept u2", "connecting u2", "remoteVideo u2", "connected u2")));

        // Hanging up closes the session locally at once: "closed" is checked without waiting once
        // the hangUp signal is seen.
        rtc.hangUpCurrentSession();
        assertEquals("true", next(chat.peer, "hangUp").getString("isEnd"));
        assertTrue(events.contains("closed"));
        assertNull(rtc.getCurrentSession());
    }

    @Test
    public void aRejectedCallEndsOnBothSides() throws Exception {
        place(false, chat.dialog, "u2");
        // An outgoing call Bob rejects reports "reject u2" and clears the session.
        signal(chat.peer, "u1", reply(next(chat.peer, "call"), "reject", null));
        await("closed");
        assertTrue(events.contains("reject u2"));
        assertNull(rtc.getCurrentSession());

        // An incoming call is rejected without initCurrentSession; the reject goes back under the
        // same session id s2.
        signal(chat.peer, "u1", call("s2", "u2", chat.dialog.getDialogId(), P2P_AUDIO, "u1"));
        await("onReceiveCall");
        rtc.getCurrentSession(); // as the incoming-call screen reads it
        rtc.rejectCall();
        assertEquals("s2", next(chat.peer, "reject").getString("sessionID"));
        assertNull(rtc.getCurrentSession());
    }

    @Test
    public void aCallWhileInAnotherIsAnsweredBusy() throws Exception {
        // A first call to Carol ends when she answers busy.
        QBChatDialog withCarol = dialogWith("u3");
        place(false, withCarol, "u3");
        signal(carol, "u1", reply(next(carol, "call"), "busy", null));
        await("closed");
        assertTrue(events.contains("busy u3"));

        // While connected to Bob, Carol's new call s9 is answered busy by the SDK alone: no
        // newSession callback, and the current session keeps only u2.
        place(false, chat.dialog, "u2");
        signal(chat.peer, "u1", reply(next(chat.peer, "call"), "accept", "bob answer m=audio"));
        await("connected u2");
        signal(carol, "u1", call("s9", "u3", withCarol.getDialogId(), P2P_AUDIO, "u1"));
        assertEquals("s9", next(carol, "busy").getString("sessionID"));
        assertFalse(events.contains("newSession u3"));
        assertEquals(Arrays.asList("u2"), rtc.getCurrentSession().getOpponents());
    }

    @Test
    public void anUnansweredCallEndsAfterTheAnswerTime() throws Exception {
        place(false, chat.dialog, "u2");
        next(chat.peer, "call");
        // Advancing the main looper by the answer time makes the unanswered outgoing call time
        // out: notAnswer for u2, the session closes, and Bob gets an outTime signal naming u2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(QBRTCConfig.getAnswerTimeInterval()));
        assertTrue(events.containsAll(Arrays.asList("notAnswer u2", "closed")));
        assertEquals("u2", next(chat.peer, "outTime").getString("userID"));

        // Cleared so the "closed" from the first call cannot satisfy the check for the second.
        events.clear();
        signal(chat.peer, "u1", call("s3", "u2", chat.dialog.getDialogId(), P2P_AUDIO, "u1"));
        await("onReceiveCall");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(QBRTCConfig.getAnswerTimeInterval()));
        // An incoming call left unanswered reports noActions for u1 itself, then closes.
        assertTrue(events.containsAll(Arrays.asList("noActions u1", "closed")));
        assertNull(rtc.getCurrentSession());
    }

    @Test
    public void aSignalTheServerRefusesReachesTheSignalSendListener() throws Exception {
        QBChatDialog group = dialogWith("u2", "u3");
        // Carol removes u1 from the group dialog on the server, so the server refuses the call u1
        // then sends.
        ImServer.call(carolToken, "PUT", "/chat/Dialog/" + group.getDialogId(), "pull_all[occupants_ids]", "u1");
        rtc.setSignalSendListener(() -> events.add("sendFailure"));

        place(false, group, "u2", "u3");
        await("sendFailure");
        // The refused packet is the "call" command addressed to kurento.
        assertTrue(events.contains("sendError call kurento"));
    }

    @Test
    public void aGroupCallRunsThroughKurentoAndTheCallerMayLeaveWhileOthersStay() throws Exception {
        // Two other members make this a group call, which connects to kurento first.
        QBRTCSession session = place(false, dialogWith("u2", "u3"), "u1", "u2");
        await("connected kurento");
        JSONObject call = next(chat.peer, "call");
        // Bob answers kurento with an offer and receives an accept from kurento in return.
        signal(chat.peer, "kurento", reply(call, "accept", "bob offer m=audio"));
        assertEquals("kurento", next(chat.peer, "accept").getString("from"));
        signal(chat.peer, "kurento", reply(call, "startCount", null));
        await("startCount u2");
        assertTrue(events.contains("accept u2"));

        // Inviting Carol sends her a call naming u1 as inviter and tells Bob through an inform
        // listing u3 as a new opponent.
        rtc.inviteUser(Arrays.asList("u3"));
        JSONObject invite = next(carol, "call");
        assertEquals("u1", invite.getString("inviterID"));
        assertEquals("u3", next(chat.peer, "inform").getJSONArray("newOpponents").getString(0));
        signal(carol, "kurento", reply(invite, "join", "carol offer m=audio"));
        await("join u3");
        // Once Carol joins through kurento, all three users count as online.
        assertTrue(session.getOnlineOpponents().containsAll(Arrays.asList("u1", "u2", "u3")));

        // Leaving alone sends hangUp with isEnd "false" to each remaining member, so the call goes
        // on for them while the local session closes.
        rtc.hangUpYourSelf();
        assertEquals("false", next(chat.peer, "hangUp").getString("isEnd"));
        assertEquals("false", next(carol, "hangUp").getString("isEnd"));
        assertTrue(events.contains("closed"));
    }

    @Test
    public void anAcceptedGroupCallConnectsThroughKurentoUntilItIsEndedForAll() throws Exception {
        // Bob's group call g1 to u1 and u3 comes through kurento with MCU audio type; Bob gets an
        // accept before u1 reacts.
        JSONObject call = call("g1", "u2", dialogWith("u2", "u3").getDialogId(), "QB_CONFERENCE_TYPE_MCU_AUDIO", "u1", "u3");
        signal(chat.peer, "kurento", call);
        next(chat.peer, "accept");
        await("onReceiveCall");
        rtc.initCurrentSession(chat.me, screen, screen, screen, screen);
        // On a received group session startCall, not acceptCall, joins it: Bob then sees an accept
        // from u1, and the online list reads u2 then u1.
        rtc.startCall();

        await("connected kurento");
        assertEquals("u1", next(chat.peer, "accept").getString("from"));
        assertEquals(Arrays.asList("u2", "u1"), rtc.getCurrentSession().getOnlineOpponents());
        // isEnd "true" from the caller ends it for everyone.
        signal(chat.peer, "kurento", reply(call, "hangUp", null).put("isEnd", "true"));
        await("closed");
        assertTrue(events.contains("hangUp u2"));
    }

    /** What the app does to call: create the session, register the calling service's callbacks, start. */
    private QBRTCSession place(boolean video, QBChatDialog dialog, String... userIds) {
        rtc.startCall(new ArrayList<>(Arrays.asList(userIds)), video, dialog);
        rtc.initCurrentSession(chat.me, screen, screen, screen, screen);
        rtc.startCall();
        // The session created by the first startCall, which takes the called users, the video flag
        // and the dialog.
        return rtc.getCurrentSession();
    }

    /**
     * Builds users carrying only ids and creates a dialog with them through the dialog manager,
     * blocking until the result arrives.
     */
    private QBChatDialog dialogWith(String... userIds) {
        List<QBUser> users = new ArrayList<>();
        for (String id : userIds) {
            QBUser user = new QBUser();
            user.setId(id);
            users.add(user);
        }
        Result<QBChatDialog> created = new Result<>();
        WeMeetingDialogManager.getInstance().createDialogWithSelectedUsers(users, created);
        return created.await().value;
    }

    private void await(String event) {
        Await.until(() -> events.contains(event));
    }

    /** Registered as the calling service registers itself: client, connection, signaling and video callbacks. */
    private class CallScreen extends QBRTCClientSessionCallbacksImpl implements QBRTCSessionConnectionCallbacks,
            QBRTCSignalingCallback, QBRTCClientVideoTracksCallbacks {
        /**
         * Each callback records its name and, where given, the user id; those no test checks do
         * nothing.
         */
        @Override public void onReceiveNewSession(QBRTCSession s) { events.add("newSession " + s.getCallerID()); }
        @Override public void onUserNotAnswer(QBRTCSession s, String id) { events.add("notAnswer " + id); }
        @Override public void onUserNoActions(QBRTCSession s, String id) { events.add("noActions " + id); }
        @Override public void onCallRejectByUser(QBRTCSession s, String id, Map<String, String> info) { events.add("reject " + id); }
        @Override public void onCallAcceptByUser(QBRTCSession s, String id, Map<String, String> info) { events.add("accept " + id); }
        @Override public void onReceiveHangUpFromUser(QBRTCSession s, String id, Map<String, String> info) { events.add("hangUp " + id); }
        @Override public void onReceiveJoin(QBRTCSession s, String id, Map<String, String> info) { events.add("join " + id); }
        @Override public void onReceiveBusyFromUser(QBRTCSession s, String id, Map<String, String> info) { events.add("busy " + id); }
        @Override public void onStartCountFromUser(QBRTCSession s, String id, Map<String, String> info) { events.add("startCount " + id); }
        @Override public void onSessionClosed(QBRTCSession s) { events.add("closed"); }
        @Override public void onStartConnectToUser(QBRTCSession s, String id) { events.add("connecting " + id); }
        @Override public void onConnectedToUser(QBRTCSession s, String id) { events.add("connected " + id); }
        @Override public void onConnectionClosedForUser(QBRTCSession s, String id) { }
        @Override public void onDisconnectedFromUser(QBRTCSession s, String id) { }
        @Override public void onDisconnectedTimeoutFromUser(QBRTCSession s, String id) { }
        @Override public void onConnectionFailedWithUser(QBRTCSession s, String id) { }
        @Override public void onError(QBRTCSession s, QBRTCException e) { }
        @Override public void onSuccessSendingPacket(QBSignalingSpec.QBSignalCMD cmd, String id) { }
        /**
         * Records the refused command's value and the id it was addressed to.
         */
        @Override public void onErrorSendingPacket(QBSignalingSpec.QBSignalCMD cmd, String id, QBRTCSignalException e) {
            events.add("sendError " + cmd.getValue() + " " + id);
        }
        @Override public void onLocalVideoTrackReceive(QBRTCSession s, QBRTCVideoTrack track) { events.add("localVideo"); }
        @Override public void onRemoteVideoTrackReceive(QBRTCSession s, QBRTCVideoTrack track, String id) { events.add("remoteVideo " + id); }
    }
}
