/*
 * Launching MainActivity must leave the IM SDK bound to the application, its chat endpoint set to
 * ImServer's URL, and the main layout shown with its fragments.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalbenia.im.core.QBSettings;
import com.jalbenia.im.core.WMClient;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.ImServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void theLauncherStartsWithTheImSdkSetUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.rp_main));
        assertEquals(app, WMClient.getInstance().getContext());
        assertEquals(ImServer.url(), QBSettings.getInstance().getChatEndpoint());
        // At least five fragments are required, not an exact count.
        assertTrue(activity.getSupportFragmentManager().getFragments().size() >= 5);
    }
}
