/*
 * Tests the contacts manager against the test IM server: each test first sets up a friendship
 * state on the server, calls the manager, then checks three things. These are the callback's
 * result, the local users and address-book tables, and the server state read back as JSON. Server
 * steps such as a request, an acceptance or a removal are plain ImServer.call requests, one per
 * step, sent in that order. getFriendInfo answers by calling one of several methods, so the Status
 * helper records which one ran and friendInfo waits for it.
 */
package com.jalbenia.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;

import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.callbacks.FriendsStatusCallBack;
import com.jalbenia.im.contacts.model.QBContact;
import com.jalbenia.im.contacts.model.QBIsEachFriend;
import com.jalbenia.im.contacts.model.QBRegistInvite;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.contacts.model.SimpleResponseModel;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.db.DbHelper;
import com.jalbenia.im.db.LocalContactsDbManager;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;

import internet.exception.QBResponseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Alice is the SDK's current user; Bob acts through the server's REST with his own token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsTest {

    private Application app;
    private WeMeetingContactsManager contacts;
    private String aliceToken;
    private String bobToken;
    private QBUser bob;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh SDK start and Alice's login, so the manager singleton and
        // local stores belong to Alice.
        app = RuntimeEnvironment.getApplication();
        Sdk.start(app);
        Sdk.login("a", "Alice", "13800000001");
        // Alice's token is taken after login so server calls made for her act as the same user as
        // the SDK.
        aliceToken = BaseService.getBaseService().getPaaSToken();
        bobToken = ImServer.createUser("b", "Bob", "13800000002").getString("token");
        contacts = WeMeetingContactsManager.getInstance();
        // A local copy of Bob with the same id and phone as the server user; getFriendInfo is
        // asked about this object.
        bob = new QBUser();
        bob.setId("b");
        bob.setFullName("Bob");
        bob.setPhone("13800000002");
    }

    @Test
    public void loadUsersTakesFriendsFromTheServerOnceThenFromTheLocalStore() {
        // Bob asks Alice, then Alice accepts with status "1", which makes them friends on the
        // server before the SDK loads anything.
        ImServer.call(bobToken, "POST", "/friend/addFriendRequest", "userId", "a");
        ImServer.call(aliceToken, "POST", "/friend/updateFriendRequestStatus", "applicantId", "b", "status", "1");

        Result<ArrayList<QBUser>> first = new Result<>();
        contacts.loadUsers(1L, first);
        assertEquals(Collections.singletonList("b"), ids(first.await().value));
        // The first load must also write Bob into the local users table with the FRIEND type.
        assertEquals(QBUserType.FRIEND, QbUsersDbManager.getInstance(app).getUserById("b").getType());

        // Bob drops the friendship on the server only; because the second load still returns him,
        // the test shows it reads the local store instead of asking the server again.
        ImServer.call(bobToken, "POST", "/friend/removeFriendSchemas", "friendId", "a");
        Result<ArrayList<QBUser>> second = new Result<>();
        contacts.loadUsers(1L, second);
        assertEquals(Collections.singletonList("b"), ids(second.await().value));
    }

    @Test
    public void addFriendAndFriendInfoFollowTheRequest() {
        // With no request either way, the answer is notFriend.
        assertEquals("notFriend", friendInfo(bob).called);

        Result<Object> add = new Result<>();
        contacts.addFriend("b", "Bobby", "hi", add);
        // The first request is expected to return code 200, and after it the answer becomes
        // youAddSomeOne.
        assertEquals(200, ((SimpleResponseModel) add.await().value).getCode());
        assertEquals("youAddSomeOne", friendInfo(bob).called);

        // Here Bob accepts Alice's request, the reverse direction of the other tests.
        ImServer.call(bobToken, "POST", "/friend/updateFriendRequestStatus", "applicantId", "a", "status", "1");
        assertEquals("isFriend", friendInfo(bob).called);
        Result<Object> again = new Result<>();
        contacts.addFriend("b", "Bobby", "hi", again);
        // Adding an existing friend gives a different code, 302, and must still leave Bob stored
        // locally as FRIEND.
        assertEquals(302, ((SimpleResponseModel) again.await().value).getCode());
        assertEquals(QBUserType.FRIEND, QbUsersDbManager.getInstance(app).getUserById("b").getType());
    }

    @Test
    public void acceptingARequestMakesAFriendInBothTables() {
        // An address-book entry with Bob's phone but no user id yet, so the test can watch it get
        // linked to him.
        QBContact contact = new QBContact();
        contact.setFullName("Bob Home");
        contact.setPhone("13800000002");
        LocalContactsDbManager.getInstance(app).saveContact(contact);
        // A request from Bob with a description makes him a pending applicant for Alice.
        ImServer.call(bobToken, "POST", "/friend/addFriendRequest", "userId", "a", "description", "hello");

        assertEquals("someOneAddYou", friendInfo(bob).called);
        assertEquals(QBUserType.WAITING, QbUsersDbManager.getInstance(app).getUserById("b").getType());
        // The pending state is written both to the users table and to the matching address-book
        // row.
        assertEquals(QBUserType.WAITING.getCode(), contactType());

        Result<Object> accept = new Result<>();
        // Accepting must raise both tables to FRIEND and give the address-book row Bob's user id.
        contacts.acceptFriendRequest("b", "Bobby", accept);
        assertNull(accept.await().error);
        assertEquals(QBUserType.FRIEND, QbUsersDbManager.getInstance(app).getUserById("b").getType());
        assertEquals("b", LocalContactsDbManager.getInstance(app).getAllContacts().get(0).getId());
        assertEquals(QBUserType.FRIEND.getCode(), contactType());

        Result<QBIsEachFriend> each = new Result<>();
        contacts.isEachFriend("b", each);
        // isEachFriend reports the mutual state as the string "true" in its message.
        assertEquals("true", each.await().value.getMessage());
    }

    @Test
    public void updateFriendStatusAnswersARequestOnTheServerOnly() throws Exception {
        ImServer.call(bobToken, "POST", "/friend/addFriendRequest", "userId", "a");

        Result<Object> refuse = new Result<>();
        // Status "2" refuses the request; the empty string is the last argument the call takes.
        contacts.updateFriendStatus("b", "2", "", refuse);
        assertNull(refuse.await().error);
        // Only the server's stored request changes, and Bob stays notFriend locally.
        assertEquals("2", ImServer.state().getJSONArray("requests").getJSONObject(0).getString("status"));
        assertEquals("notFriend", friendInfo(bob).called);
    }

    @Test
    public void memoAndUnfriendChangeServerAndLocalStores() throws Exception {
        ImServer.call(bobToken, "POST", "/friend/addFriendRequest", "userId", "a");
        ImServer.call(aliceToken, "POST", "/friend/updateFriendRequestStatus", "applicantId", "b", "status", "1");
        // The load's result is not awaited; the next line waits until Bob appears locally instead.
        contacts.loadUsers(1L, new Result<>());
        Await.until(() -> QbUsersDbManager.getInstance(app).getUserById("b") != null);
        QbDialogDbManager dialogs = QbDialogDbManager.getInstance(app);
        // A private dialog with Bob and a group that includes him, to show which one unFriend
        // removes.
        dialogs.saveDialog(dialog("private", QBDialogType.PRIVATE, "a", "b"));
        dialogs.saveDialog(dialog("group", QBDialogType.GROUP, "a", "b", "c"));

        Result<Object> memo = new Result<>();
        contacts.updateFriendMemo("b", "Bobby", "from school", memo);
        assertNull(memo.await().error);
        assertEquals("Bobby", QbUsersDbManager.getInstance(app).getUserMemo("b"));
        // The memo must land both in the local users table and under the server's friends entry
        // for Alice and Bob.
        assertEquals("Bobby", ImServer.state().getJSONObject("friends").getJSONObject("a").getJSONObject("b").getString("memo"));

        Result<Object> unfriend = new Result<>();
        contacts.unFriend("b", unfriend);
        assertNull(unfriend.await().error);
        // Unfriending turns Bob into a STRANGER locally, deletes only the private dialog with him,
        // keeps the group, and removes him from Alice's friends on the server.
        assertEquals(QBUserType.STRANGER, QbUsersDbManager.getInstance(app).getUserById("b").getType());
        assertNull(dialogs.getDialogById("private"));
        assertNotNull(dialogs.getDialogById("group"));
        assertFalse(ImServer.state().getJSONObject("friends").getJSONObject("a").has("b"));
    }

    @Test
    public void savedAddressBookGivesRecommendationsUntilDeleted() {
        QBContact contact = new QBContact();
        contact.setFullName("Bob");
        contact.setPhone("13800000002");
        List<QBContact> book = Collections.singletonList(contact);

        Result<Object> save = new Result<>();
        // Uploading an address book with Bob's phone for user "a" lets the server match it to Bob.
        contacts.saveContacts(book, "a", save);
        assertNull(save.await().error);
        Result<ArrayList<QBUser>> recommended = new Result<>();
        contacts.getRecommendFriends("10", recommended);
        assertEquals(Collections.singletonList("b"), ids(recommended.await().value));

        Result<Object> delete = new Result<>();
        // Deleting the same entries removes the match, so the next recommendation list is empty.
        contacts.deleteContacts(book, "a", delete);
        assertNull(delete.await().error);
        Result<ArrayList<QBUser>> none = new Result<>();
        contacts.getRecommendFriends("10", none);
        assertTrue(none.await().value.isEmpty());
    }

    @Test
    public void anInvitedPhoneSeesItsInviterAndGetsARequestOnRegistering() throws Exception {
        Result<Object> invite = new Result<>();
        // Alice invites a phone number that has no user yet.
        contacts.sendInvite("13900000009", invite);
        assertNull(invite.await().error);

        // The current user switches to Carol, who registers with the invited phone, so later calls
        // act as her.
        Sdk.login("c", "Carol", "13900000009");
        Result<QBRegistInvite> inviters = new Result<>();
        contacts.getInviters("10", inviters);
        assertEquals(Collections.singletonList("a"), ids(inviters.await().value.getInviter()));

        Result<Object> register = new Result<>();
        // On registering, the server creates a friend request from Alice (applicant) to Carol
        // (user).
        contacts.registRecommend(register);
        assertNull(register.await().error);
        JSONObject request = ImServer.state().getJSONArray("requests").getJSONObject(0);
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(request.getString("applicantUserId"), request.getString("userId")));
    }

    /**
     * Asks getFriendInfo about the user and blocks until some Status method has set called, then
     * returns the recorder.
     */
    private Status friendInfo(QBUser user) {
        Status status = new Status();
        contacts.getFriendInfo(user, status);
        Await.until(() -> status.called != null);
        return status;
    }

    /** The type column of the one address book row (QBContact has no reader for it). */
    private int contactType() {
        DbHelper helper = DbHelper.getInstance(app);
        // Reads the raw column because the model cannot expose it; the query has no filter and
        // only the first row is read.
        Cursor cursor = helper.getWritableDb().rawQuery("select type from contactsAll", null);
        cursor.moveToFirst();
        int type = cursor.getInt(0);
        cursor.close();
        // The helper's database is closed after the read.
        helper.closeDb();
        return type;
    }

    /**
     * Keeps the list order, so assertions check both which users came back and in what order.
     */
    private static List<String> ids(List<QBUser> users) {
        List<String> ids = new ArrayList<>();
        for (QBUser user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    /**
     * Arrays.asList gives a fixed-size list, so the occupants are copied into an ArrayList that
     * can grow.
     */
    private static QBChatDialog dialog(String id, QBDialogType type, String... occupants) {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setDialogId(id);
        dialog.setType(type);
        dialog.setOccupantsIds(new ArrayList<>(Arrays.asList(occupants)));
        return dialog;
    }

    /** Records which answer getFriendInfo gave. */
    private static class Status implements FriendsStatusCallBack<QBUser> {
        /**
         * volatile so the test thread polling in friendInfo sees a write made by whatever thread
         * runs the callback.
         */
        volatile String called;

        public void isFriend(QBUser user, Bundle params) { called = "isFriend"; }

        public void notFriend(QBUser user, Bundle params) { called = "notFriend"; }

        public void getUserSuccess(QBUser user, Bundle params) { called = "getUserSuccess"; }

        public void getUserFailure(QBResponseException e, Bundle params) { called = "getUserFailure"; }

        public void youAddSomeOne(QBUser user, Bundle params) { called = "youAddSomeOne"; }

        public void someOneAddYou(QBUser user, Bundle params) { called = "someOneAddYou"; }

        public void addEachOther(QBUser user, Bundle params) { called = "addEachOther"; }

        public void onError(QBResponseException e, Bundle params) { called = "onError"; }
    }
}
