/*
 * Checks what starting the SDK leaves in place: the settings singleton holds the application id
 * and the URL that Sdk.start returns, WMClient keeps the application context and reports nobody
 * logged in, and Toaster can show a toast. After a login, starting a session reports privilege.
 */
package com.jalbenia.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalbenia.im.auth.QBAuth;
import com.jalbenia.im.auth.model.HasImsEntity;
import com.jalbenia.im.core.utils.Toaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testutil.Await;
import testutil.Result;
import testutil.Sdk;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStartTest {

    @Test
    public void startSetsUpSettingsManagersAndToaster() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The URL Sdk.start returns must become the chat endpoint in the settings.
        String url = Sdk.start(app);

        assertEquals("app-1", QBSettings.getInstance().getApplicationId());
        assertEquals(url, QBSettings.getInstance().getChatEndpoint());
        assertEquals(app, WMClient.getInstance().getContext());
        assertFalse(WMClient.getInstance().isLoggedIn());

        Toaster.shortToast("hello");
        // The test waits for the toast before reading its text, so the toast need not appear at
        // once.
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // A session is started only after login; the session check comes last because it needs a
        // user.
        Sdk.login("u1", "Alice", "13800000001");
        Result<HasImsEntity> ims = new Result<>();
        QBAuth.startSession(ims);
        assertTrue(ims.await().value.isPrivilege());
    }
}
