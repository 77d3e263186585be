/*
 * Clicks the buttons of VoiceActivity in order: the call button, then login, then the button with
 * id btn_disconnect. Login must leave a ConnectService start recorded and PaaSTokenUtils holding
 * "passToken". The last button must open the OnekeyShare sheet with a set title and url.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.yixian.wisdomtravel.receiver.ConnectService;
import com.jalbenia.yixian.wisdomtravel.ui.VoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.MineStarts;

/** The test screen: call, a fixed token for ConnectService, sharing. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest extends AppTest {

    @Test
    public void loginHandsTheTokenToConnectServiceAndShareOpensTheShareSheet() {
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        // Nothing is asserted for the call button; the click must only not throw.
        voice.findViewById(R.id.btn_voice).performClick();

        voice.findViewById(R.id.btn_login).performClick();
        assertNotNull(MineStarts.service(ConnectService.class));
        assertEquals("passToken", PaaSTokenUtils.getCurrentToken());

        // The button with id btn_disconnect is the one that opens sharing, read back through
        // OnekeyShare.getLastShown.
        voice.findViewById(R.id.btn_disconnect).performClick();
        assertEquals("分享的标题", OnekeyShare.getLastShown().get("title"));
        assertEquals("http://sharesdk.cn", OnekeyShare.getLastShown().get("url"));
    }
}
