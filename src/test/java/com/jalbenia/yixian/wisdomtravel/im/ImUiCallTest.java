/*
 * Drives one-to-one calls through the shared setup. Each test places a call with placeCall and
 * builds the call screen the service started with open. It then plays Bob's side: next waits for a
 * signal Bob receives, and signal sends a reply built with reply back to u1. The screen and
 * CallingService both react to those signals asynchronously, so checks wait with Await.until or
 * advance the main looper with idleFor first. Media and window state is read with field because
 * the local stream, its tracks and the service's window are private. Minimised calls come back
 * only after tapWindow, and the screen is then rebuilt with open.
 */
package com.jalbenia.yixian.wisdomtravel.im;

import static testutil.Signals.call;
import static testutil.Signals.next;
import static testutil.Signals.reply;
import static testutil.Signals.signal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ToggleButton;

import com.jalbenia.im.videochat.webrtc.QBRTCConfig;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.jalbenia.yixian.wisdomtravel.ui.im.AudioCallingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.VideoCallingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.MediaStream;

import testutil.Await;

/**
 * One-to-one calls Alice places to Bob: the calling service opens the call screen, relays the
 * call's events to it and ends with the call.
 */
@RunWith(RobolectricTestRunner.class)
public class ImUiCallTest extends ImUiBase {

    @Test
    public void aVoiceCallRingsBobThenConnectsShowsTheTimerAndMutesAndSwitchesToTheSpeaker() throws Exception {
        // Keeping the service that runService built lets the test read its startTime once the call
        // connects.
        CallingService service = placeCall(false, withBob, "u2");
        AudioCallingActivity screen = open(AudioCallingActivity.class);
        // The name shown is the full name stored by contact in the setup, not the user id u2.
        assertEquals("Bob", text(screen, R.id.text_caller_name));

        // next waits for the call offer Bob receives. reply turns it into an accept whose SDP has
        // only an audio section.
        signal(bob, "u1", reply(next(bob, "call"), "accept", "bob answer m=audio"));
        // The waiting tip changes first; only later does the timer appear and the tip go, so each
        // step is awaited rather than asserted at once.
        Await.until(() -> "连接中...".equals(text(screen, R.id.text_waiting_tip)));
        Await.until(() -> screen.findViewById(R.id.chronometer_timer_audio_call).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.text_waiting_tip).getVisibility());
        // The service records a start time only after the call connects, so a positive value shows
        // the accept reached it.
        assertTrue(service.startTime > 0);
        screen.findViewById(R.id.toggle_mic).performClick();
        // The mic toggle acts on the session's local stream. Its first audio track's private
        // enabled flag must read false after one click.
        MediaStream stream = (MediaStream) field(rtc.getCurrentSession().getMediaStreamManager(), "localStream");
        assertEquals(false, field(stream.audioTracks.getFirst(), "enabled"));
        idleFor(500); // the call starts on the earpiece
        // One click moves the audio from the earpiece to the speaker, which the system
        // AudioManager reports.
        screen.findViewById(R.id.toggle_speaker).performClick();
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }

    @Test
    public void hangingUpEndsTheCallForBobAndStopsTheService() throws Exception {
        CallingService service = placeCall(false, withBob, "u2");
        AudioCallingActivity screen = open(AudioCallingActivity.class);
        // This waits until Bob has really been rung, so the hang-up ends a call he knows about.
        next(bob, "call");

        screen.findViewById(R.id.button_hangup_call).performClick();
        // In a one-to-one call, hanging up sends isEnd "true" to Bob, which ends the whole call.
        // The screen, the service and the session are then all gone.
        assertEquals("true", next(bob, "hangUp").getString("isEnd"));
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(rtc.getCurrentSession());
    }

    @Test
    public void whenBobDoesNotAnswerTheScreenSaysSoAndCloses() throws Exception {
        placeCall(false, withBob, "u2");
        AudioCallingActivity screen = open(AudioCallingActivity.class);
        next(bob, "call");

        // The answer interval is in seconds, so it is scaled to milliseconds; an interval of 45
        // would move the looper 45000 ms. When it expires, the app sends Bob an outTime naming u2
        // and shows the no-answer toast.
        idleFor(QBRTCConfig.getAnswerTimeInterval() * 1000);
        assertEquals("u2", next(bob, "outTime").getString("userID"));
        assertEquals(screen.getString(R.string.text_status_no_answer, "Bob"), ShadowToast.getTextOfLatestToast());
        // The screen may finish after the toast, so it is awaited.
        Await.until(screen::isFinishing);
    }

    @Test
    public void whenBobHangsUpTheScreenClosesAndTheServiceLetsGoOfTheCall() throws Exception {
        CallingService service = placeCall(false, withBob, "u2");
        AudioCallingActivity screen = open(AudioCallingActivity.class);
        // The same call object answers both the accept and the later hang-up, so both replies
        // share its session.
        JSONObject call = next(bob, "call");
        signal(bob, "u1", reply(call, "accept", "bob answer m=audio"));
        // The startCount Bob receives shows Alice's side has connected before he hangs up.
        next(bob, "startCount");

        // A hang-up from Bob with isEnd "true" ends the call. The service must stop itself and the
        // session must be cleared.
        signal(bob, "u1", reply(call, "hangUp", null).put("isEnd", "true"));
        Await.until(screen::isFinishing);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(rtc.getCurrentSession());
    }

    @Test
    public void aCellularCallTakenDuringTheCallHangsItUp() throws Exception {
        placeCall(false, withBob, "u2");
        AudioCallingActivity screen = open(AudioCallingActivity.class);
        signal(bob, "u1", reply(next(bob, "call"), "accept", "bob answer m=audio"));
        next(bob, "startCount");

        // Moving the telephony state to off-hook acts as answering a cellular call. The app must
        // respond by ending the call with Bob and closing the screen.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("true", next(bob, "hangUp").getString("isEnd"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMinimisedVoiceCallGoesOnInTheFloatingWindowUntilItIsTapped() throws Exception {
        CallingService service = placeCall(false, withBob, "u2");
        AudioCallingActivity screen = open(AudioCallingActivity.class);
        signal(bob, "u1", reply(next(bob, "call"), "accept", "bob answer m=audio"));
        next(bob, "startCount");

        // The overlay setting is left untouched here, so the hide button finishes the screen
        // directly, with no detour to settings.
        screen.findViewById(R.id.button_hide).performClick();
        assertTrue(screen.isFinishing());
        tapWindow(service);
        // tapWindow made the service start the screen again; open builds the screen from that
        // intent. It must show the running timer, and the floating window must be gone.
        AudioCallingActivity reopened = open(AudioCallingActivity.class);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.chronometer_timer_audio_call).getVisibility());
        assertFalse((Boolean) field(service, "hasWindow"));
    }

    @Test
    public void aVideoCallShowsBothPicturesAndTheCameraCanBeTurnedOffAndSwitched() throws Exception {
        placeCall(true, withBob, "u2");
        VideoCallingActivity screen = open(VideoCallingActivity.class);
        assertEquals("Bob", text(screen, R.id.text_opponent_name));

        // This time the answer SDP carries both audio and video sections, so the screen gets a
        // remote video track.
        signal(bob, "u1", reply(next(bob, "call"), "accept", "bob answer m=audio m=video"));
        Await.until(() -> screen.findViewById(R.id.timer_chronometer_action_bar).getVisibility() == View.VISIBLE);
        idleFor(300); // the service hands the tracks on after 300 ms
        // Once connected, the outgoing-call background is hidden and each track draws into its own
        // view, found through the renderer's private callbacks.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_background_outgoing_screen).getVisibility());
        assertSame(screen.findViewById(R.id.remote_video_view), renderer((QBRTCVideoTrack) field(screen, "remoteVideoTrack")));
        assertSame(screen.findViewById(R.id.local_video_view), renderer((QBRTCVideoTrack) field(screen, "localVideoTrack")));

        // Closing the camera hides the local view. The second click turns it back on before the
        // camera switch is tested.
        screen.findViewById(R.id.toggle_camera_close).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.local_video_view).getVisibility());
        screen.findViewById(R.id.toggle_camera_close).performClick();
        ToggleButton cameraSwitch = screen.findViewById(R.id.toggle_camera_switch);
        cameraSwitch.performClick();
        // After switching, the toggle's drawable must come from the video_camera_main resource.
        assertEquals(R.drawable.video_camera_main, shadowOf(cameraSwitch.getButtonDrawable()).getCreatedFromResId());
        ToggleButton speaker = screen.findViewById(R.id.toggle_speaker);
        speaker.performClick(); // the call starts on the earpiece
        // The toggle's label and the AudioManager must both show the speaker on.
        assertEquals("免提开", speaker.getText().toString());
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }

    @Test
    public void aVideoCallMinimisedAfterGrantingTheOverlayComesBackWithBobsPicture() throws Exception {
        CallingService service = placeCall(true, withBob, "u2");
        VideoCallingActivity screen = open(VideoCallingActivity.class);
        signal(bob, "u1", reply(next(bob, "call"), "accept", "bob answer m=audio m=video"));
        // Waiting for startCount and the 300 ms hand-over ensures the screen already holds Bob's
        // remote track.
        next(bob, "startCount");
        idleFor(300);
        // Bob's track is kept so the test can check that the reopened screen draws the same track
        // object.
        QBRTCVideoTrack bobsTrack = (QBRTCVideoTrack) field(screen, "remoteVideoTrack");

        // The overlay is granted only via the settings screen, then the call is minimised.
        minimiseGrantingTheOverlay(screen, R.id.button_hide);
        // The notification with id 2017 that the app shows must open VideoCallingActivity again.
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2017);
        assertEquals(VideoCallingActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        tapWindow(service);
        VideoCallingActivity reopened = open(VideoCallingActivity.class);
        // The reopened screen's remote view must be the renderer of the track kept from before
        // minimising.
        assertSame(reopened.findViewById(R.id.remote_video_view), renderer(bobsTrack));
    }
}
