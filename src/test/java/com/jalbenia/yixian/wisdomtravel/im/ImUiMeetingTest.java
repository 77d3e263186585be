/*
 * Runs group calls on dialogs made with dialogWith. Peers answer through kurento and then send
 * startCount, as join does. The meeting screens follow the session's online opponents, read
 * through online, and show a message log, read through log. Invitation tests walk the picker
 * screens in the order the app starts them. They then pass each finished picker's result back to
 * the screen that asked for it, innermost first, before checking that the invitee is rung.
 * Minimise tests grant the overlay via the settings screen and reopen the meeting through the
 * service's floating window.
 */
package com.jalbenia.yixian.wisdomtravel.im;

import static testutil.Signals.call;
import static testutil.Signals.next;
import static testutil.Signals.reply;
import static testutil.Signals.signal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.receiver.im.CallingService;
import com.jalbenia.yixian.wisdomtravel.ui.im.AudioMeetingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.SelectDialogMemberActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.SelectInviteToMeetingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.VideoMeetingActivity;
import com.jalbenia.yixian.wisdomtravel.weight.im.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.MediaStream;

import testutil.Await;
import testutil.ImServer;
import testutil.Peer;

/**
 * Group calls Alice starts in a group dialog with Bob and Carol: they run through kurento, the
 * meeting screens follow who is in them, and the caller can invite more people.
 */
@RunWith(RobolectricTestRunner.class)
public class ImUiMeetingTest extends ImUiBase {

    @Test
    public void aVoiceMeetingListsThePeopleLogsWhoJoinsOrRefusesAndKeepsTheLogThroughTheWindow() throws Exception {
        // The group dialog holds u2 and u3, and both are called.
        CallingService service = placeCall(false, dialogWith("u2", "u3"), "u2", "u3");
        AudioMeetingActivity meeting = open(AudioMeetingActivity.class);
        RecyclerView grid = meeting.findViewById(R.id.list_opponents);
        assertEquals(4, grid.getAdapter().getItemCount()); // Alice, Bob, Carol and the invite cell
        // The caller line is a fixed prefix followed by the caller's full name.
        assertEquals("发起人：Alice", text(meeting, R.id.text_caller_name));

        join(bob);
        Await.until(() -> online().contains("u2"));
        // Carol refuses through kurento, and her cell leaves the grid, taking it from 4 to 3.
        signal(carol, "kurento", reply(next(carol, "call"), "reject", null));
        Await.until(() -> grid.getAdapter().getItemCount() == 3);
        idleFor(2000); // start counts reach the screen after two seconds
        // The expected order puts Carol's refusal before Bob's join, even though Bob joined first.
        assertEquals(Arrays.asList("Carol拒绝加入会议", "Bob加入了会议"), log(meeting));

        minimiseGrantingTheOverlay(meeting, R.id.button_hide);
        tapWindow(service);
        // A fresh screen opened after tapping the window must show the same lines, so the log
        // outlives the finished screen.
        assertEquals(log(meeting), log(open(AudioMeetingActivity.class)));
    }

    @Test
    public void leavingAMeetingOfThreeLeavesItRunningForTheOthers() throws Exception {
        placeCall(false, dialogWith("u2", "u3"), "u2", "u3");
        AudioMeetingActivity meeting = open(AudioMeetingActivity.class);
        join(bob);
        join(carol);
        Await.until(() -> online().containsAll(Arrays.asList("u2", "u3")));

        // With two people still in, leaving sends isEnd "false". Only Alice's screen closes and
        // the meeting goes on.
        meeting.findViewById(R.id.layout_hangup_call).performClick();
        assertEquals("false", next(bob, "hangUp").getString("isEnd"));
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void aMeetingInAGroupAliceWasRemovedFromEndsAfterTheWarning() throws Exception {
        QBChatDialog group = dialogWith("u2", "u3");
        // Carol's token removes u1 from the dialog's occupants on the server before the call is
        // placed. Alice is now calling a group she has left.
        ImServer.call(tokens.get("u3"), "PUT", "/chat/Dialog/" + group.getDialogId(), "pull_all[occupants_ids]", "u1");
        placeCall(false, group, "u2", "u3");
        AudioMeetingActivity meeting = open(AudioMeetingActivity.class);

        // The warning dialog appears asynchronously. Its title and positive button are private
        // fields, read with field.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        CommonDialog warning = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("您已被移出群聊，不能发起语音会议", ((TextView) field(warning, "title")).getText().toString());
        ((View) field(warning, "positive")).performClick();
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void theCallerInvitesAContactFromOutsideTheGroupWhoIsAddedToTheDialogAndCalled() throws Exception {
        Peer dave = contact("u4", "Dave");
        QBChatDialog group = dialogWith("u2", "u3");
        placeCall(false, group, "u2", "u3");
        AudioMeetingActivity meeting = open(AudioMeetingActivity.class);
        RecyclerView grid = meeting.findViewById(R.id.list_opponents);
        // Position 3 is the invite cell after Alice, Bob and Carol. It is created and bound
        // directly so its invite image can be clicked.
        RecyclerView.ViewHolder inviteCell = grid.getAdapter().createViewHolder(grid, R.layout.item_meeting_invite);
        grid.getAdapter().bindViewHolder(inviteCell, 3);
        inviteCell.itemView.findViewById(R.id.image_meeting_invite).performClick();

        // The member picker's intent is kept because pass needs it as the request the meeting's
        // result answers.
        Intent memberRequest = started(false, SelectDialogMemberActivity.class);
        SelectDialogMemberActivity members = open(SelectDialogMemberActivity.class, memberRequest);
        // The friends entry leads on to the contact picker, where Dave, who is not in the group,
        // can be picked.
        members.findViewById(R.id.layout_wemeeting_friends).performClick();
        Intent contactRequest = started(false, SelectInviteToMeetingActivity.class);
        SelectInviteToMeetingActivity contacts = open(SelectInviteToMeetingActivity.class, contactRequest);
        pick(contacts, "u4");
        contacts.findViewById(R.id.text_confirm).performClick();
        // Results go back innermost first: the contact picker's result to the member picker, then
        // the member picker's result to the meeting.
        pass(contacts, members, contactRequest);
        pass(members, meeting, memberRequest);

        assertEquals("u1", next(dave, "call").getString("inviterID"));
        // Dave's cell brings the grid to five: four people and the invite cell.
        assertEquals(5, grid.getAdapter().getItemCount());
        // The server adds Dave to the dialog asynchronously, so its stored occupants are polled
        // until u4 appears.
        Await.until(() -> ImServer.state().getJSONObject("dialogs").getJSONObject(group.getDialogId())
                .getJSONArray("occupants_ids").toString().contains("u4"));
    }

    @Test
    public void aVideoMeetingShowsTheMeetingStreamAndBringsItBackFromTheWindowAfterSomeoneLeft() throws Exception {
        CallingService service = placeCall(true, dialogWith("u2", "u3"), "u2", "u3");
        VideoMeetingActivity meeting = open(VideoMeetingActivity.class);
        // videoStartTime becomes positive once the video meeting starts. Only then is the stream
        // handed to the screen.
        Await.until(() -> service.videoStartTime > 0);
        idleFor(300); // the service hands the stream on after 300 ms
        // The meeting screen keys its single mixed stream as "kurento" in its private track map.
        QBRTCVideoTrack stream = ((Map<String, QBRTCVideoTrack>) field(meeting, "videoTrackMap")).get("kurento");
        assertSame(meeting.findViewById(R.id.full_screen_view), renderer(stream));
        // Closing the camera disables the first video track of the session's local stream.
        meeting.findViewById(R.id.toggle_camera_close).performClick();
        MediaStream local = (MediaStream) field(rtc.getCurrentSession().getMediaStreamManager(), "localStream");
        assertEquals(false, field(local.videoTracks.getFirst(), "enabled"));
        ToggleButton speaker = meeting.findViewById(R.id.toggle_speaker);
        speaker.performClick(); // the meeting starts on the earpiece
        assertEquals("免提开", speaker.getText().toString());
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());

        join(bob);
        Await.until(() -> online().contains("u2"));
        // Carol leaves with isEnd "false", so the session drops u3 while the meeting continues.
        signal(carol, "kurento", reply(next(carol, "call"), "hangUp", null).put("isEnd", "false"));
        Await.until(() -> !rtc.getCurrentSession().getAllOpponents().contains("u3"));
        // The video meeting's hide control is image_hide, not button_hide.
        minimiseGrantingTheOverlay(meeting, R.id.image_hide);
        List<String> kept = new ArrayList<>();
        // The service's video opponents must keep the kurento stream and no longer hold Carol.
        for (QBUser user : service.getVideoOpponents()) {
            kept.add(user.getId());
        }
        assertTrue(kept.contains("kurento"));
        assertFalse(kept.contains("u3"));
        tapWindow(service);
        assertSame(open(VideoMeetingActivity.class).findViewById(R.id.full_screen_view), renderer(stream));
    }

    @Test
    public void theCallerInvitesAGroupMemberIntoTheVideoMeeting() throws Exception {
        Peer dave = contact("u4", "Dave");
        // u4 is in the dialog but not called, so the member picker can offer it directly.
        placeCall(true, dialogWith("u2", "u3", "u4"), "u2", "u3");
        VideoMeetingActivity meeting = open(VideoMeetingActivity.class);

        meeting.findViewById(R.id.image_invite_user).performClick();
        Intent request = started(false, SelectDialogMemberActivity.class);
        SelectDialogMemberActivity members = open(SelectDialogMemberActivity.class, request);
        pick(members, "u4");
        members.findViewById(R.id.text_confirm).performClick();
        pass(members, meeting, request);
        // The invited member is rung with u1 as inviter.
        assertEquals("u1", next(dave, "call").getString("inviterID"));
    }

    /** The peer answers the meeting through kurento and starts counting. */
    private static void join(Peer peer) throws Exception {
        // The peer answers through kurento, then sends startCount, which the app treats as the
        // peer having joined.
        JSONObject call = next(peer, "call");
        signal(peer, "kurento", reply(call, "accept", peer.userId + " offer m=audio"));
        signal(peer, "kurento", reply(call, "startCount", null));
    }

    private List<String> online() {
        // There may be no online list before anyone joins. An empty list stands in for it so Await
        // conditions can call contains.
        List<String> online = rtc.getCurrentSession().getOnlineOpponents();
        return online == null ? new ArrayList<>() : online;
    }

    /**
     * Each entry of the message list's adapter is read as one log line, in adapter order.
     */
    private static List<String> log(AudioMeetingActivity meeting) {
        ListAdapter adapter = ((ListView) meeting.findViewById(R.id.list_meeting_message)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add((String) adapter.getItem(i));
        }
        return lines;
    }
}
