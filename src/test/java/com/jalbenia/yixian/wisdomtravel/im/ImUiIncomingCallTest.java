/*
 * Plays calls that reach Alice: a signal built with call is sent from a peer, and the incoming
 * screen the app started is built from its intent. Every test that taps accept or reject first
 * advances the looper two seconds. An accepted call goes to CallingService, which the test runs
 * with runService before opening the call screen. Each test's outcome is checked through the
 * signals Bob receives, the current session and the screen's finishing state.
 */
package com.jalbenia.yixian.wisdomtravel.im;

import static testutil.Signals.call;
import static testutil.Signals.next;
import static testutil.Signals.reply;
import static testutil.Signals.signal;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.ui.im.AudioCallingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.IncomeCallActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

import testutil.Await;

/**
 * Calls that reach Alice while the app runs: the main screen opens the incoming-call screen,
 * which hands an accepted call to the calling service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImUiIncomingCallTest extends ImUiBase {
    /**
     * Built fresh for each test by bobCalls, after the base setup has made the dialog with Bob.
     * Tests reuse it so their replies refer to the same session.
     */
    private JSONObject call;

    @Before
    public void bobCalls() throws Exception {
        // This is session s1 from u2 in the private dialog with Bob. It is a P2P audio call whose
        // only callee is u1.
        call = call("s1", "u2", withBob.getDialogId(), "QB_CONFERENCE_TYPE_P2P_AUDIO", "u1");
    }

    @Test
    public void theCallerAndTypeAreShownTheMicrophoneIsAskedForAndAcceptingHandsTheCallToTheCallScreen() throws Exception {
        // Only the microphone is denied, so the permission request must list RECORD_AUDIO alone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        signal(bob, "u1", call);
        IncomeCallActivity ringing = open(IncomeCallActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(ringing).getLastRequestedPermission().requestedPermissions);
        assertEquals("Bob", text(ringing, R.id.text_caller_name));
        assertEquals(ringing.getString(R.string.text_incoming_audio_call_private), text(ringing, R.id.call_type_private));
        // In a private call the opponents strip stays hidden, and the type label uses the private
        // audio text.
        assertEquals(View.GONE, ringing.findViewById(R.id.layout_opponents).getVisibility());

        idleFor(2000); // taps in the first two seconds are ignored
        ringing.findViewById(R.id.layout_accept_call).performClick();
        assertTrue(ringing.isFinishing());
        // Accepting only finishes the ringing screen. The calling service it started must be run
        // before the call screen can bind to it.
        runService();
        AudioCallingActivity screen = open(AudioCallingActivity.class);
        // The accept Bob gets must carry an answer SDP.
        assertTrue(next(bob, "accept").getString("sdp").contains("answer"));
        assertEquals("Bob", text(screen, R.id.text_caller_name));
        assertEquals("连接中...", text(screen, R.id.text_waiting_tip));
    }

    @Test
    public void rejectingTellsTheCallerAndClosesAndTheLockScreenComesBack() throws Exception {
        signal(bob, "u1", call);
        // The controller is built directly, not through open, so the test can later drive pause,
        // stop and destroy itself.
        ActivityController<IncomeCallActivity> screen = Robolectric.buildActivity(IncomeCallActivity.class, started(false, IncomeCallActivity.class)).setup();
        IncomeCallActivity ringing = screen.get();
        // While ringing, the screen disables the keyguard. Destroying it must enable the keyguard
        // again.
        assertFalse(keyguardEnabled());
        idleFor(2000);
        ringing.findViewById(R.id.layout_reject_call).performClick();
        assertEquals("s1", next(bob, "reject").getString("sessionID"));
        assertTrue(ringing.isFinishing());
        assertNull(rtc.getCurrentSession());
        screen.pause().stop().destroy();
        assertTrue(keyguardEnabled());
    }

    /**
     * This reads the enabled flag of the shadow lock behind a new keyguard lock from
     * KeyguardManager.
     */
    private boolean keyguardEnabled() {
        KeyguardManager.KeyguardLock lock = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled();
    }

    @Test
    public void theScreenClosesWhenTheCallerHangsUp() throws Exception {
        signal(bob, "u1", call);
        IncomeCallActivity ringing = open(IncomeCallActivity.class);
        // A hang-up with isEnd "true" for the ringing session closes the incoming screen without
        // any tap.
        signal(bob, "u1", reply(call, "hangUp", null).put("isEnd", "true"));
        Await.until(ringing::isFinishing);
    }

    @Test
    public void aGroupCallListsTheParticipantsDropsABusyOneAndClosesWhenItRangOut() throws Exception {
        contact("u4", "Dave");
        // Group session g1 from u2 uses MCU audio. Its callees are u1, u3 and u4.
        JSONObject groupCall = call("g1", "u2", dialogWith("u2", "u3", "u4").getDialogId(), "QB_CONFERENCE_TYPE_MCU_AUDIO", "u1", "u3", "u4");
        signal(bob, "kurento", groupCall);
        IncomeCallActivity ringing = open(IncomeCallActivity.class);
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.call_type_group).getVisibility());
        RecyclerView strip = ringing.findViewById(R.id.list_opponents);
        // Four entries match caller u2 plus the three callees. Carol's busy reply removes one,
        // leaving 3.
        assertEquals(4, strip.getAdapter().getItemCount());

        signal(carol, "kurento", reply(groupCall, "busy", null));
        Await.until(() -> strip.getAdapter().getItemCount() == 3);
        // An outTime naming u1 means the ring ran out for Alice, so the screen closes.
        signal(bob, "kurento", reply(groupCall, "outTime", null).put("userID", "u1"));
        Await.until(ringing::isFinishing);
    }
}
