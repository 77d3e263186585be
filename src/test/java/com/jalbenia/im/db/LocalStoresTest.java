/*
 * Exercises each local SQLite store (dialogs, users, nicknames, friend requests, address book,
 * files, messages) directly, without the server. Each store is fetched through getInstance, and
 * setUp saves a current user first because the stores work in that user's database; the files test
 * switches user to show that. Small builders at the end make the model objects so each test shows
 * just the store rules: duplicates kept once, updates keyed by id, and derived values such as a
 * dialog's last message.
 */
package com.jalbenia.im.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.chat.model.ChatMessageExtra;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.model.QBContact;
import com.jalbenia.im.contacts.model.QBFriendsRequest;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.helper.StringifyArrayList;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;
import com.jalbenia.im.users.model.QBUserFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.Sdk;

/**
 * The SDK's local stores, each in the current user's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoresTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Sdk.start(app);
        QBUser me = user("me", "Me", QBUserType.SELF);
        // The saved user hides the dialog with id "hidden", which is why that dialog is missing
        // from the valid dialog lists below.
        me.setHideDialogList(new ArrayList<>(Collections.singletonList("hidden")));
        WeMeetingAuthManager.getInstance().saveUser(me);
    }

    @Test
    public void dialogStoreKeepsDialogsFlagsAndLastMessage() {
        QbDialogDbManager store = QbDialogDbManager.getInstance(app);
        store.saveDialog(dialog("private", QBDialogType.PRIVATE, "me", "bob"));
        store.saveDialog(dialog("group", QBDialogType.GROUP, "me", "bob", "carol"));
        store.saveDialog(dialog("hidden", QBDialogType.GROUP, "me", "carol"));
        store.updateDialogIsTop("group", true);
        // Occupants are updated from a string in list form and read back as a list.
        store.updateDialogOccupantsIds("group", "[me, bob]");
        // The last message text comes from the message body, built as "hi " plus the id.
        store.updateDialogLastMessage(message("m1", "group", "bob", 1000), null);
        QBChatDialog group = store.getDialogById("group");
        assertEquals(QBDialogType.GROUP, group.getType());
        assertTrue(group.isTop());
        assertEquals(Arrays.asList("me", "bob"), group.getOccupants());
        assertEquals("hi m1", group.getLastMessage());

        // Saving the same id again must keep an unread count of 1, counting the message from bob.
        store.saveDialog(dialog("group", QBDialogType.GROUP, "me", "bob"));
        assertEquals(1, store.getDialogById("group").getUnreadMessageCount());
        // Valid ids keep save order and leave out the hidden dialog.
        assertEquals(Arrays.asList("private", "group"), store.getValidDialogIdsList());

        // Deleting by user removes the private dialog with bob but keeps the group, even though
        // bob is still in it.
        store.deleteDialogByUserId("bob");
        assertNull(store.getDialogById("private"));
        assertEquals("group", store.getValidDialogIds());
    }

    @Test
    public void usersStoreSavesOnceCoversAndFiltersFriends() {
        QbUsersDbManager store = QbUsersDbManager.getInstance(app);
        store.saveUser(user("bob", "Bob", QBUserType.STRANGER));
        // A second plain save of the same id changes nothing: the first name stays and the FRIEND
        // type is not applied, so the friends list is still empty.
        store.saveUser(user("bob", "Robert", QBUserType.FRIEND));
        assertEquals("Bob", store.getUserById("bob").getFullName());
        assertTrue(store.getAllFriends().isEmpty());

        QBUser friend = user("bob", "Robert", QBUserType.FRIEND);
        StringifyArrayList<String> tags = new StringifyArrayList<>();
        tags.add("work", "family");
        friend.setTags(tags);
        // coverUser overwrites the stored row, so name, tags and type now come from this object.
        store.coverUser(friend);
        store.updateUserMemo("bob", "Bobby");
        QBUser stored = store.getUserById("bob");
        assertEquals("Robert", stored.getFullName());
        assertEquals(Arrays.asList("work", "family"), stored.getTags());
        assertEquals("Bobby", store.getUserMemo("bob"));
        assertEquals("bob", store.getAllFriends().get(0).getId());

        // Changing the type away from FRIEND takes the user out of getAllFriends.
        store.updateUserStatus("bob", QBUserType.STRANGER);
        assertTrue(store.getAllFriends().isEmpty());
    }

    @Test
    public void nickNamesAreKeptPerDialogAndUser() {
        NickNameDbHelper store = NickNameDbHelper.getInstance(app);
        store.insertNickName("d1", "bob", "Bo");
        // A second nickname for the same dialog and user replaces the first, while the same user
        // in another dialog keeps his own.
        store.insertNickName("d1", "bob", "Bobby");
        store.insertNickName("d2", "bob", "Rob");
        assertEquals("Bobby", store.queryNickName("d1", "bob"));
        assertEquals("Rob", store.queryNickName("d2", "bob"));
        // A missing nickname is returned as an empty string rather than null.
        assertEquals("", store.queryNickName("d1", "carol"));
    }

    @Test
    public void friendRequestsAreKeptOnePerApplicantWithTheirReadState() {
        QbFriendsRequestDbManager store = QbFriendsRequestDbManager.getInstance(app);
        store.saveRequsest(request(1000, "hi"));
        assertEquals(1, store.getUnreadNum());
        // Requests are found by the applicant's id, here bob.
        store.updateRequestDescription("bob", "hello");
        assertEquals("hello", store.queryRequestRecord("bob").getDescriptionX());

        // After all requests are marked read, a second request from bob must not add a row, raise
        // the unread count or change the first create time, 1000.
        store.redAll();
        store.saveRequsest(request(2000, "again"));
        assertEquals(0, store.getUnreadNum());
        assertEquals(1, store.getAllFriendsRequest().size());
        assertEquals(1000, store.queryRequestRecord("bob").getCreateTimeX());

        store.deleteRequestRecord("bob");
        assertTrue(store.getAllFriendsRequest().isEmpty());
    }

    @Test
    public void addressBookLinksContactsToUsers() {
        LocalContactsDbManager store = LocalContactsDbManager.getInstance(app);
        store.saveContact(contact("Bob Home", "138"));
        // A second contact with the same phone is not added, and the first name, "Bob Home", is
        // kept.
        store.saveContact(contact("Bob Again", "138"));
        QBUser bob = user("bob", "Bob", QBUserType.WAITING);
        bob.setPhone("138");
        // Linking by phone gives the contact row bob's id and his user name.
        store.updateHRContact(bob);

        List<QBContact> all = store.getAllContacts();
        assertEquals(1, all.size());
        assertEquals("bob", all.get(0).getId());
        assertEquals("Bob", all.get(0).getUserFullName());
        assertEquals(1, store.getContactsByKeyword("Bob").size());
        assertEquals("Bob Home", store.getContactByPhone("138").getFullName());

        // This second list is kept apart from the address book and is removed by phone.
        store.saveNRContact(contact("Nora", "139"));
        assertEquals("139", store.getNRContacts().get(0).getPhone());
        store.removeFromNRContacts("139");
        assertTrue(store.getNRContacts().isEmpty());
    }

    @Test
    public void filesStoreKeepsTheDownloadStateAndBelongsToItsUser() {
        FilesDbManager store = FilesDbManager.getInstance(app);
        store.saveAllFiles(Arrays.asList(file("t1", "a.pdf", 1000, "url1"), file("t2", "b.png", 2000, "url2")), false);
        // Download state 1 is stored per token.
        store.updateFileDownLoadStatus("t1", 1);
        // Re-saving t1 takes the new URL but must keep its download state.
        store.saveAllFiles(Collections.singletonList(file("t1", "a.pdf", 1000, "url1-new")), false);

        assertEquals(1, store.getFileDownLoadByToken("t1"));
        assertEquals("url1-new", store.getFileByToken("t1").getFileUrl());
        // The file type is taken from the name's extension, "a.pdf" giving "pdf".
        assertEquals("pdf", store.getFileByToken("t1").getFileType());
        assertEquals(Arrays.asList("t1", "t2"), tokens(store.getAllFiles("")));
        store.deleteFileByToken("t2");
        assertEquals(Collections.singletonList("t1"), tokens(store.getAllFiles("")));

        // Saving another user as current switches the store to that user's database, where no
        // files exist.
        WeMeetingAuthManager.getInstance().saveUser(user("other", "Other", QBUserType.SELF));
        assertTrue(store.getAllFiles("").isEmpty());
    }

    @Test
    public void messagesStoreSavesOnceUpdatesStateAndFeedsTheDialog() {
        QbDialogDbManager.getInstance(app).saveDialog(dialog("d1", QBDialogType.GROUP, "me", "bob", "carol"));
        MessageDbManager store = MessageDbManager.getInstance(app);
        QBChatMessage sent = message("local-1", "d1", "me", 1000);
        // saveMessage returns true for a new message and false when the same message is saved
        // again.
        assertTrue(store.saveMessage(sent, null));
        assertFalse(store.saveMessage(sent, null));
        store.saveAllMessagesRead(new ArrayList<>(Collections.singletonList(message("m2", "d1", "bob", 2000))));

        sent.setId("m1");
        sent.setSendState(QBMessageState.SUCCESS);
        // The row is found by its local id and renamed to the id in the message, so "local-1" is
        // gone afterwards.
        store.updateMessageSendStatus("local-1", sent);
        assertNull(store.getMessageByMessageId("local-1"));
        QBChatMessage stored = store.getMessageByMessageId("m1");
        assertEquals(QBMessageState.SUCCESS, stored.getSendState());
        // Recipients and extra survive the update, read back from what was first saved.
        assertEquals(Arrays.asList("bob", "carol"), stored.getRecipientIds());
        assertEquals("a.pdf", stored.getExtra().getName());
        // Messages before time 3000 in d1, at most 10, come back oldest first: m1 at 1000, then m2
        // at 2000.
        assertEquals(Arrays.asList("m1", "m2"), ids(store.getOldMessageByDateSent("d1", 3000L, 10)));
        // The dialog's last message follows the newest stored message, m2.
        assertEquals("hi m2", QbDialogDbManager.getInstance(app).getDialogById("d1").getLastMessage());

        store.deleteMessagesByDialogId("d1");
        assertTrue(store.getAllMessagesByDialog("d1").isEmpty());
    }

    private static QBUser user(String id, String name, QBUserType type) {
        QBUser user = new QBUser();
        user.setId(id);
        user.setFullName(name);
        user.setType(type);
        return user;
    }

    private static QBChatDialog dialog(String id, QBDialogType type, String... occupants) {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setDialogId(id);
        dialog.setType(type);
        dialog.setOccupantsIds(new ArrayList<>(Arrays.asList(occupants)));
        return dialog;
    }

    private static QBChatMessage message(String id, String dialogId, String senderId, long dateSent) {
        QBChatMessage message = new QBChatMessage();
        message.setId(id);
        message.setDialogId(dialogId);
        message.setSenderId(senderId);
        message.setType(1);
        message.setBody("hi " + id);
        message.setDateSent(dateSent);
        // Every built message has the same recipients and an extra with a file name, so tests can
        // check these survive storage.
        message.setRecipientIds(new ArrayList<>(Arrays.asList("bob", "carol")));
        ChatMessageExtra extra = new ChatMessageExtra();
        extra.setName("a.pdf");
        message.setExtra(extra);
        return message;
    }

    private static QBFriendsRequest.FriendRequestDatasBean request(long createTime, String description) {
        QBFriendsRequest.FriendRequestDatasBean bean = new QBFriendsRequest.FriendRequestDatasBean();
        // Each request is from bob to the current user, so repeated calls build requests from the
        // same applicant.
        bean.setApplicantUserX(user("bob", "Bob", QBUserType.WAITING));
        bean.setUserX(user("me", "Me", QBUserType.SELF));
        bean.setCreateTimeX(createTime);
        bean.setDescriptionX(description);
        return bean;
    }

    private static QBContact contact(String name, String phone) {
        QBContact contact = new QBContact();
        contact.setFullName(name);
        contact.setPhone(phone);
        return contact;
    }

    private static QBUserFile file(String token, String name, long time, String url) {
        QBUserFile file = new QBUserFile();
        file.setFileToken(token);
        file.setFileName(name);
        file.setCreatedTime(time);
        file.setFileUrl(url);
        // A non-null params object is set on each file.
        file.setParams(new QBUserFile.ParamsBean());
        return file;
    }

    private static List<String> tokens(List<QBUserFile> files) {
        List<String> tokens = new ArrayList<>();
        for (QBUserFile file : files) {
            tokens.add(file.getFileToken());
        }
        return tokens;
    }

    private static List<String> ids(List<QBChatMessage> messages) {
        List<String> ids = new ArrayList<>();
        for (QBChatMessage message : messages) {
            ids.add(message.getId());
        }
        return ids;
    }
}
