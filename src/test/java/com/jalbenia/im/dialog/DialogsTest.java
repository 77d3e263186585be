/*
 * Tests the dialog manager against the test IM server with Alice logged in, checking each change
 * in the callback result, the local dialog store and the server state read as JSON. Dialogs are
 * made through create, which waits for the result; later steps pass on the dialog returned by the
 * step before. Syncing runs in the background, so sync tests wait on the store or the server state
 * before asserting.
 */
package com.jalbenia.im.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.db.NickNameDbHelper;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.Await;
import testutil.ImServer;
import testutil.Result;
import testutil.Sdk;

/**
 * Alice is the SDK's current user; Bob, Carol and Dave are users on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {

    private Application app;
    private WeMeetingDialogManager manager;
    private QbDialogDbManager store;
    private String aliceToken;
    private String bobToken;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Sdk.start(app);
        Sdk.login("a", "Alice", "13800000001");
        aliceToken = BaseService.getBaseService().getPaaSToken();
        bobToken = ImServer.createUser("b", "Bob", "13800000002").getString("token");
        ImServer.createUser("c", "Carol", "13800000003");
        ImServer.createUser("d", "Dave", "13800000004");
        manager = WeMeetingDialogManager.getInstance();
        store = QbDialogDbManager.getInstance(app);
    }

    @Test
    public void createdDialogsArePrivateWithOneUserElseNamedGroups() {
        QBChatDialog chat = create("b");
        // With one chosen user the dialog is private, and the current user is put first among the
        // occupants.
        assertEquals(QBDialogType.PRIVATE, chat.getType());
        assertEquals(Arrays.asList("a", "b"), store.getDialogById(chat.getDialogId()).getOccupants());

        QBChatDialog group = create("b", "c");
        QBChatDialog stored = store.getDialogById(group.getDialogId());
        assertEquals(QBDialogType.GROUP, stored.getType());
        // A group is named from the chosen users' full names joined with "、".
        assertEquals("Bob、Carol", stored.getName());
        assertEquals(Arrays.asList("a", "b", "c"), stored.getOccupants());
    }

    @Test
    public void groupMembersNameAndNickNameChangeOnTheServer() throws Exception {
        QBChatDialog group = create("b", "c");
        Result<QBChatDialog> added = new Result<>();
        // The list given is the full new membership: adding d here, then leaving out c in the next
        // call removes Carol.
        manager.updateDialogUsers(group, users("a", "b", "c", "d"), added);
        assertEquals(Arrays.asList("a", "b", "c", "d"), added.await().value.getOccupants());
        Result<QBChatDialog> removed = new Result<>();
        manager.updateDialogUsers(added.value, users("a", "b", "d"), removed);
        assertEquals(Arrays.asList("a", "b", "d"), removed.await().value.getOccupants());

        Result<QBChatDialog> renamed = new Result<>();
        manager.updateDialogName(removed.value, "Trip", renamed);
        assertNull(renamed.await().error);
        assertEquals("Trip", store.getDialogById(group.getDialogId()).getName());
        Result<QBChatDialog> nick = new Result<>();
        // The nickname set here is the current user's own, so it shows on the first occupant, "a",
        // in the fetched dialog.
        manager.updateDialogNickName(removed.value, "Al", nick);
        assertNull(nick.await().error);

        Result<ArrayList<QBChatDialog>> fetched = new Result<>();
        manager.getDialogById(group.getDialogId(), fetched);
        QBChatDialog remote = fetched.await().value.get(0);
        assertEquals("Trip", remote.getName());
        assertEquals("Al", remote.getOccupantUsers().get(0).getNickName());

        Result<QBChatDialog> left = new Result<>();
        manager.leaveGroup(remote, left);
        assertNull(left.await().error);
        // After Alice leaves, the server keeps the other members in their order.
        assertEquals("[\"b\",\"d\"]", serverDialog(group).getJSONArray("occupants_ids").toString());
    }

    @Test
    public void topAndMuteReachServerLocalStoreAndTheSavedUser() throws Exception {
        QBChatDialog chat = create("b");
        String id = chat.getDialogId();
        await(r -> manager.putDialogTop(chat, r));
        await(r -> manager.setDialogMute(chat, r));
        assertTrue(store.getDialogById(id).isTop() && store.getDialogById(id).isMute());
        assertEquals("[\"" + id + "\"]", serverUser("a").getJSONArray("top_dialogs").toString());
        assertEquals("[\"" + id + "\"]", serverUser("a").getJSONArray("mute_notifications").toString());
        // Top and mute are also copied into the user saved in shared preferences.
        assertEquals(Arrays.asList(id), SharedPreferencesUtil.getQbUser().getTopDialogs());
        assertEquals(Arrays.asList(id), SharedPreferencesUtil.getQbUser().getMuteDialogs());

        await(r -> manager.cancelDialogTop(chat, r));
        await(r -> manager.cancelDialogMute(chat, r));
        assertEquals(0, serverUser("a").getJSONArray("top_dialogs").length());
        // getDialogs returns synchronously, and its first entry must show the cleared flags.
        QBChatDialog listed = manager.getDialogs().get(0);
        assertFalse(listed.isTop() || listed.isMute());
        assertFalse(store.getDialogById(id).isTop() || store.getDialogById(id).isMute());
    }

    @Test
    public void syncBringsServerDialogsIntoTheLocalStore() throws Exception {
        // Bob creates a group with type "2" holding Alice and Carol, so Alice only learns of it by
        // syncing.
        JSONObject created = new JSONObject(ImServer.call(bobToken, "POST", "/chat/Dialog", "type", "2", "name", "Hike", "occupants_ids", "a,c"));
        String id = created.getString("_id");
        ImServer.call(bobToken, "PUT", "/chat/Dialog/" + id, "nick_name", "Bobby");
        ImServer.call(aliceToken, "POST", "/chat/Dialog/" + id + "/top");
        // A local dialog the server does not know, which the sync must remove.
        store.saveDialog(dialog("gone"));

        manager.getSynsDialogList();
        Await.until(() -> store.getDialogById(id) != null);
        QBChatDialog synced = store.getDialogById(id);
        assertEquals("Hike", synced.getName());
        assertTrue(synced.isTop());
        // The creator comes first among the occupants after sync.
        assertEquals(Arrays.asList("b", "a", "c"), synced.getOccupants());
        assertNull(store.getDialogById("gone"));
        // Nicknames arrive separately from the dialog itself, so this needs its own wait.
        Await.until(() -> "Bobby".equals(NickNameDbHelper.getInstance(app).queryNickName(id, "b")));
    }

    @Test
    public void hiddenDialogsLeaveOnSyncUnlessPushedBack() throws Exception {
        QBChatDialog chat = create("b");
        String id = chat.getDialogId();
        await(r -> manager.dialogMessageRead(chat, r));
        // Marking the dialog read sends a "message:read" entry to Bob's outbox on the server.
        assertTrue(ImServer.state().getJSONObject("outbox").getJSONArray("b").toString().contains("message:read"));

        await(r -> manager.hideDialog(chat, r));
        assertEquals(1, serverUser("a").getJSONArray("hidden_dialogs").length());
        // Pushing local dialogs to the server clears the hide for this one.
        SyncDialogUtils.getInstance(app).pushDialogs();
        Await.until(() -> serverUser("a").getJSONArray("hidden_dialogs").length() == 0);

        await(r -> manager.hideDialog(chat, r));
        // Hidden again and not pushed, the dialog is removed from the local store on sync.
        manager.getSynsDialogList();
        Await.until(() -> store.getDialogById(id) == null);

        // The final assertion uses the earlier id, so making a private chat with b again is
        // expected to give back the same dialog id.
        create("b");
        SyncDialogUtils sync = SyncDialogUtils.getInstance(app);
        // With syncing already set, the call must still end with the flag cleared and the dialog
        // kept.
        sync.syncing = true;
        manager.getSynsDialogList();
        Await.until(() -> !sync.syncing);
        assertNotNull(store.getDialogById(id));
    }

    private QBChatDialog create(String... ids) {
        Result<QBChatDialog> result = new Result<>();
        manager.createDialogWithSelectedUsers(users(ids), result);
        return result.await().value;
    }

    private static List<QBUser> users(String... ids) {
        String[] names = {"Alice", "Bob", "Carol", "Dave"};
        List<QBUser> users = new ArrayList<>();
        for (String id : ids) {
            QBUser user = new QBUser();
            user.setId(id);
            // Names are chosen by the id's first letter, "a" giving Alice and "c" Carol, so ids
            // must start with a letter from a to d.
            user.setFullName(names[id.charAt(0) - 'a']);
            users.add(user);
        }
        return users;
    }

    private static QBChatDialog dialog(String id) {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setDialogId(id);
        return dialog;
    }

    private interface Call {
        void run(Result<Object> result);
    }

    /**
     * Runs a manager call with a fresh Result, waits for it and fails the test on any error.
     */
    private static void await(Call call) {
        Result<Object> result = new Result<>();
        call.run(result);
        assertNull(result.await().error);
    }

    private static JSONObject serverUser(String id) throws Exception {
        return ImServer.state().getJSONObject("users").getJSONObject(id);
    }

    private static JSONObject serverDialog(QBChatDialog dialog) throws Exception {
        return ImServer.state().getJSONObject("dialogs").getJSONObject(dialog.getDialogId());
    }
}
