/*
 * Robolectric tests of the account lifecycle on a started SDK. Saving a user makes it the current
 * self user in both preference stores and in the user database. The session token is restored
 * after saving, refused once expired and gone after clearing. Logout clears the user, the token
 * and the chat message listeners. A contacts or dialog call made with a bad token fails with code
 * 10004 and logs out. Logouts finish in the background, so the tests wait on the count of logout
 * broadcasts.
 */
package com.jalbenia.im.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.WeMeetingContactsManager;
import com.jalbenia.im.contacts.model.QBIsEachFriend;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.SharedPrefsHelper;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.Await;
import testutil.Result;
import testutil.Sdk;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Started before each test on that test's application.
        Sdk.start(app);
    }

    @Test
    public void saveUserMakesItTheCurrentUser() {
        QBUser user = new QBUser();
        user.setId("u1");
        user.setFullName("Alice");
        WeMeetingAuthManager.getInstance().saveUser(user);

        assertEquals("u1", SharedPreferencesUtil.getQbUser().getId());
        assertEquals("u1", SharedPrefsHelper.getInstance().getQbUser().getId());
        assertEquals(QBUserType.SELF, SharedPrefsHelper.getInstance().getQbUser().getType());
        QBUser stored = QbUsersDbManager.getInstance(app).getUserById("u1");
        assertEquals("Alice", stored.getFullName());
        assertEquals(QBUserType.SELF, stored.getType());
    }

    @Test
    public void sessionTokenIsSavedRestoredAndCleared() throws Exception {
        Sdk.login("u1", "Alice", "13800000001");
        String token = BaseService.getBaseService().getPaaSToken();
        // Saved while set and then cleared in memory, so the restore below must come from storage.
        PaaSTokenUtils.saveTokenData();
        BaseService.getBaseService().setPaaSToken(null);

        assertTrue(PaaSTokenUtils.restoreExistentQbSessionWithResult());
        assertEquals(token, BaseService.getBaseService().getPaaSToken());

        // An expiry one millisecond in the past makes the stored session count as expired, so
        // restore now fails.
        SharedPrefsHelper.getInstance().save("token_expiration_date", System.currentTimeMillis() - 1);
        assertFalse(PaaSTokenUtils.restoreExistentQbSessionWithResult());

        // Saved again so that clearTokenData is checked against freshly stored data.
        PaaSTokenUtils.saveTokenData();
        PaaSTokenUtils.clearTokenData();
        assertEquals("", PaaSTokenUtils.getCurrentToken());
        assertFalse(PaaSTokenUtils.restoreExistentQbSessionWithResult());
    }

    @Test
    public void logoutClearsUserTokenAndMessageListeners() throws Exception {
        Sdk.login("u1", "Alice", "13800000001");
        PaaSTokenUtils.saveTokenData();
        // A listener is added so the test can check that logout empties the listener set.
        QBChatService.getInstance().addMessageListener((dialogId, senderId, message, bodyType, bodyChild) -> { });

        UserManager.logout(app, "test");
        // Logout finishes in the background; waiting for its broadcast keeps the checks below from
        // running too early.
        awaitLogouts(1);

        assertFalse(SharedPrefsHelper.getInstance().hasQbUser());
        assertEquals("", PaaSTokenUtils.getCurrentToken());
        assertEquals("", BaseService.getBaseService().getPaaSToken());
        // The listener set is private and read by reflection, so renaming the field breaks this
        // test.
        Field listeners = QBChatService.class.getDeclaredField("messageListeners");
        listeners.setAccessible(true);
        assertTrue(((Set<?>) listeners.get(QBChatService.getInstance())).isEmpty());
    }

    @Test
    public void aBadSessionTokenOnAContactsOrDialogCallLogsOut() throws Exception {
        Sdk.login("u1", "Alice", "13800000001");
        // An invalid token makes the call fail with code 10004, and the managers answer that with
        // a logout.
        BaseService.getBaseService().setPaaSToken("expired");
        Result<QBIsEachFriend> each = new Result<>();
        WeMeetingContactsManager.getInstance().isEachFriend("u2", each);
        assertEquals(10004, each.await().error.getErrorCode());
        awaitLogouts(1);
        assertFalse(SharedPrefsHelper.getInstance().hasQbUser());

        // The second case repeats the check through the dialog manager; the expected count is 2
        // because broadcasts add up over the test.
        Sdk.login("u2", "Bob", "13800000002");
        BaseService.getBaseService().setPaaSToken("expired");
        QBChatDialog dialog = new QBChatDialog();
        dialog.setDialogId("d1");
        Result<Object> mute = new Result<>();
        WeMeetingDialogManager.getInstance().setDialogMute(dialog, mute);
        assertEquals(10004, mute.await().error.getErrorCode());
        awaitLogouts(2);
        assertFalse(SharedPrefsHelper.getInstance().hasQbUser());
    }

    // the logout broadcast is the last step of a logout
    private void awaitLogouts(int count) {
        // Counts every recorded "logout" broadcast and waits until the count equals the expected
        // number exactly, so a higher count never matches.
        Await.until(() -> {
            int sent = 0;
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                sent += "logout".equals(intent.getAction()) ? 1 : 0;
            }
            return sent == count;
        });
    }
}
