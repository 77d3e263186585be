package com.jalbenia.yixian.wisdomtravel.im;

import static testutil.Signals.call;
import static testutil.Signals.next;
import static testutil.Signals.reply;
import static testutil.Signals.signal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.adapter.im.SelectedUsersHolder;
import com.jalbenia.yixian.wisdomtravel.receiver.ConnectService;
import com.jalbenia.yixian.wisdomtravel.ui.im.AudioMeetingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.CreateMeetingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.SelectDialogMemberActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.SelectInviteToMeetingActivity;
import com.jalbenia.yixian.wisdomtravel.ui.im.SelectUsersActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.Await;
import testutil.ImServer;
import testutil.Peer;

/**
 * The pickers of meeting members and the screens around them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImUiPickerTest extends ImUiBase {

    /**
     * u3 is picked from the group's members and u2 and u4 from the contacts; u2 is then removed,
     * so only u3 and u4 should be called.
     */
    @Test
    public void membersAndContactsPickedInThePickersAreCalledIntoAGroupCall() throws Exception {
        Peer dave = contact("u4", "Dave");
        QBChatDialog group = dialogWith("u2", "u3");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        SelectDialogMemberActivity.startForResult(chat, 1, false, group);
        SelectDialogMemberActivity members = open(SelectDialogMemberActivity.class);
        pick(members, "u3");
        ((EditText) members.findViewById(R.id.edit_search)).setText("Car");
        // The search text filters the member list down to the one matching name, and the header
        // row still counts in the adapter.
        assertEquals(1 + 1, ((ListView) members.findViewById(R.id.list_select_users)).getAdapter().getCount()); // header and Carol

        // The friends link opens the contacts picker on top, and u3 stays selected there.
        members.findViewById(R.id.layout_wemeeting_friends).performClick();
        SelectInviteToMeetingActivity contacts = open(SelectInviteToMeetingActivity.class);
        pick(contacts, "u2");
        ((EditText) contacts.findViewById(R.id.edit_search)).setText("Dav");
        pick(contacts, "u4");
        // Three are selected here: u3 from the member picker, plus u2 and u4 from this screen.
        assertEquals("已选择：3人", text(contacts, R.id.text_select_num));
        contacts.findViewById(R.id.text_select_num).performClick();
        SelectUsersActivity selected = open(SelectUsersActivity.class);
        GridView grid = selected.findViewById(R.id.grid_selected_users);
        // The grid's order is not fixed, so the row holding u2 is found by id, and the delete icon
        // of that row's view is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("u2".equals(((QBUser) grid.getAdapter().getItem(i)).getId())) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.image_delete).performClick();
            }
        }
        // The count is read from the contacts screen, not the grid, which shows the removal
        // reached the shared selection.
        assertEquals("已选择：2人", text(contacts, R.id.text_select_num));

        contacts.findViewById(R.id.text_confirm).performClick();
        // Confirming closes both pickers, the contacts screen and the member screen under it.
        assertTrue(members.isFinishing() && contacts.isFinishing());
        runService();
        open(AudioMeetingActivity.class);
        assertEquals("u1", next(carol, "call").getString("callerID"));
        // Dave's call lists exactly two opponents, u3 and u4, so the removed u2 is not called.
        JSONArray called = next(dave, "call").getJSONArray("opponentsIDs");
        assertEquals(2, called.length());
        assertTrue(called.toString().contains("u3") && called.toString().contains("u4"));
        // u4 was not a member of the group, so calling him should add him to the dialog's
        // occupants on the server.
        Await.until(() -> ImServer.state().getJSONObject("dialogs").getJSONObject(group.getDialogId())
                .getJSONArray("occupants_ids").toString().contains("u4"));
    }

    /**
     * With only u2 in the holder the confirm is refused; after u3 is added, a dialog of u1, u2 and
     * u3 is created.
     */
    @Test
    public void confirmingOneMemberIsRefusedAndTwoChosenMembersGetTheirGroupDialog() throws Exception {
        QbUsersDbManager users = QbUsersDbManager.getInstance(app);
        SelectedUsersHolder.getInstance().putUser(users.getUserById("u2"));
        CreateMeetingActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        CreateMeetingActivity screen = open(CreateMeetingActivity.class);
        screen.findViewById(R.id.text_confirm).performClick();
        idleFor(0);
        assertEquals("请选择至少二位联系人", ShadowToast.getTextOfLatestToast());

        SelectedUsersHolder.getInstance().putUser(users.getUserById("u3"));
        // A fresh intent reopens the screen so that it reads the holder again, now holding two
        // users.
        screen = open(CreateMeetingActivity.class, new Intent(app, CreateMeetingActivity.class));
        assertEquals(5, ((GridView) screen.findViewById(R.id.grid_opponents)).getAdapter().getCount()); // Alice, Bob, Carol, add, remove
        screen.findViewById(R.id.text_confirm).performClick();
        // The holder being emptied is the sign that creation finished.
        Await.until(() -> SelectedUsersHolder.getInstance().size() == 0);
        JSONObject dialogs = ImServer.state().getJSONObject("dialogs");
        boolean created = false;
        for (java.util.Iterator<String> ids = dialogs.keys(); ids.hasNext(); ) {
            JSONArray occupants = dialogs.getJSONObject(ids.next()).getJSONArray("occupants_ids");
            // The new dialog's id is not known, so every dialog is checked for three occupants, u1
            // and the two chosen, one of them u3.
            created |= occupants.length() == 3 && occupants.toString().contains("u3");
        }
        assertTrue(created);
    }

    @Test
    public void aMemberPickerStartedWithoutADialogListsNoMembersAndStillReachesTheContacts() {
        SelectDialogMemberActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        SelectDialogMemberActivity members = open(SelectDialogMemberActivity.class);
        members.findViewById(R.id.layout_wemeeting_friends).performClick();
        // The count is checked after the friends link is clicked, and only the header is there,
        // because no dialog was given.
        assertEquals(1, ((ListView) members.findViewById(R.id.list_select_users)).getAdapter().getCount()); // the header alone
        pick(open(SelectInviteToMeetingActivity.class), "u2");
    }

    @Test
    public void aVideoMeetingPickerOpenedForResultAllowsEightPeople() {
        // The flag set to true asks for a video meeting, whose cap is eight. The confirm label
        // ends with "/8)", the selected count over that cap.
        SelectInviteToMeetingActivity.startForResult(Robolectric.buildActivity(Activity.class).setup().get(), 1, true, new ArrayList<>(), withBob);
        assertTrue(text(open(SelectInviteToMeetingActivity.class), R.id.text_confirm).endsWith("/8)"));
    }

    @Test
    public void aPickerRecreatedWhileTheChatIsDownGetsANewImTokenFromTheAppServerAndReconnects() throws Exception {
        // The token is kept so the test can check that a new one was fetched after the socket is
        // dropped.
        String old = PaaSTokenUtils.getCurrentToken();
        QBChatService.getInstance().disconnect();
        // Building with a non-null Bundle passes a saved state to the activity, so it takes the
        // restore path rather than a first start.
        CreateMeetingActivity screen = Robolectric.buildActivity(CreateMeetingActivity.class).setup(new Bundle()).get();

        idleFor(1000); // the restore runs a second after creation
        // Polls the screen's private flag until the app session is back.
        Await.until(() -> (Boolean) field(screen, "isAppSessionActive"));
        assertNotEquals(old, PaaSTokenUtils.getCurrentToken());
        // The connect service is started by hand with a start id of 1, and the socket is expected
        // to come up with the new token.
        Robolectric.buildService(ConnectService.class, started(true, ConnectService.class)).create().startCommand(0, 1);
        Await.until(() -> QBChatService.getInstance().isSocketConnected());
    }
}
