/*
 * Runs InitializeService's intent handling directly on the intent MineStarts builds, then checks
 * that both push channels came up: MiPush gets a registration id, awaited since it arrives
 * asynchronously, and the Umeng status broadcast has been sent.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalbenia.im.push.PushManager;
import com.jalbenia.yixian.wisdomtravel.receiver.InitializeService;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.Await;
import testutil.MineStarts;

/** The start's service registers the push services. */
@RunWith(RobolectricTestRunner.class)
public class AppStartPushTest extends AppTest {

    @Test
    public void theStartServiceRegistersThePushServices() {
        Robolectric.buildIntentService(InitializeService.class, MineStarts.service(InitializeService.class)).create().handleIntent();
        Await.until(() -> MiPushClient.getRegId(app) != null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> PushManager.UPDATE_STATUS_ACTION.equals(i.getAction())));
    }
}
