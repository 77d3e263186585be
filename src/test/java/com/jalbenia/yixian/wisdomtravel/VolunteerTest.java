/*
 * Tests VolunteerActivity for a guest, and for a signed-in user whose application goes from none,
 * to under audit, to approved. list and items reach the RecyclerView inside a tab's fragment and
 * are also called from VolunteerDetailTest. rules finds the InstructionFragment if one is
 * attached, and text reads a TextView. The header texts, the apply button and the switcher follow
 * TravelApi's volunteers and signUps entries, which the screen reads again on each pause and
 * resume.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.fragment.InstructionFragment;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerApplyActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerDetailActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerInfoActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.AppTest;
import testutil.Await;
import testutil.RoutesUi;
import testutil.TabsKit;
import testutil.TravelApi;

@RunWith(RobolectricTestRunner.class)
public class VolunteerTest extends AppTest {

    static RecyclerView list(VolunteerActivity screen, int tab) {
        View page = screen.getFragments().get(tab).getView();
        // A fragment that has not built its view yet returns null here, so polls made before the
        // view exists do not throw.
        return page == null ? null : page.findViewById(R.id.rw_volunteer);
    }

    static int items(VolunteerActivity screen, int tab) {
        RecyclerView list = list(screen, tab);
        // -1 is never a real count, so any awaited count stays false until the list exists.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Returns null once the rules fragment has been removed, which the close and reopen checks
     * wait for.
     */
    private static InstructionFragment rules(VolunteerActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InstructionFragment) return (InstructionFragment) fragment;
        }
        return null;
    }

    private static String text(VolunteerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aGuestSeesTheRulesOnceBothListsPageAndIsAskedToSignInToJoin() throws Exception {
        // The added services make both lists long enough to need a second page.
        TravelApi.add("volunteerServices", new JSONArray(TabsKit.list(
                "{\"id\":\"%1$d\",\"name\":\"Service %1$d\",\"serviceHour\":1,\"peopleLimit\":5,\"state\":1}", 10, 10)));
        Intent entry = TabsKit.fromHome(R.id.iv_volunteer_main, VolunteerActivity.class);
        VolunteerActivity screen = Robolectric.buildActivity(VolunteerActivity.class, entry).setup().get();
        // The rules are shown on this first visit, and their close button removes the fragment.
        assertNotNull(rules(screen));
        rules(screen).getView().findViewById(R.id.iv_close_VolunteerRule).performClick();
        Await.until(() -> rules(screen) == null);
        // all 13 services and the 12 open for sign-up, ten at a time
        Await.until(() -> items(screen, 0) == 10 && items(screen, 1) == 10);
        // One pull per tab loads its second page.
        TabsKit.pull(screen.getFragments().get(0).getView().findViewById(R.id.refrush_volunteerFrg), false);
        Await.until(() -> items(screen, 0) == 13);
        TabsKit.pull(screen.getFragments().get(1).getView().findViewById(R.id.refrush_volunteerFrg), false);
        Await.until(() -> items(screen, 1) == 12);

        // Clears earlier starts, so the check below sees only what the apply tap starts.
        TabsKit.nextStartedClear();
        screen.findViewById(R.id.ll_btn_apply_volunteer).performClick();
        // A guest's tap shows 请先登录 and starts nothing.
        assertEquals("请先登录", RoutesUi.dialogText());
        assertNull(TabsKit.nextStarted());

        VolunteerActivity again = Robolectric.buildActivity(VolunteerActivity.class).setup().get();
        // A second visit no longer shows the rules, but the rule link opens them on demand.
        assertNull(rules(again));
        again.findViewById(R.id.tv_volunteer_rule).performClick();
        Await.until(() -> rules(again) != null);
    }

    @Test
    public void theHeaderFollowsTheVolunteerStateAndOpensTheProfile() throws Exception {
        AppConfigKt.setUserId("u1");
        ActivityController<VolunteerActivity> controller = Robolectric.buildActivity(VolunteerActivity.class).setup();
        VolunteerActivity screen = controller.get();
        // Signed in with no application, the header offers 立即加入, and the apply button opens the
        // form.
        Await.until(() -> "立即加入".equals(text(screen, R.id.tv_join_volunteer)) && items(screen, 0) == 3);
        screen.findViewById(R.id.ll_btn_apply_volunteer).performClick();
        assertEquals(VolunteerApplyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        TravelApi.add("volunteers", new JSONArray("[{\"id\":\"9\",\"accountUserId\":\"u1\",\"name\":\"Zhang\",\"imageId\":\"blue\",\"audit\":0,\"star\":2}]"));
        // Pausing and resuming makes the screen read the state again. The pending record (audit 0)
        // changes the header to the audit text and disables the apply button.
        controller.pause().resume();
        Await.until(() -> "申请表已提交，审核中".equals(text(screen, R.id.tv_join_volunteer)));
        assertFalse(screen.findViewById(R.id.ll_btn_apply_volunteer).isEnabled());

        // After approval and two sign-ups, the next resume swaps the header to the profile card.
        TravelApi.approve("u1");
        TravelApi.add("signUps", new JSONArray("[{\"serviceId\":\"1\",\"userId\":\"9\"},{\"serviceId\":\"3\",\"userId\":\"9\"}]"));
        controller.pause().resume();
        Await.until(() -> ((ViewSwitcher) screen.findViewById(R.id.switcher_volunteer)).getDisplayedChild() == 1);
        Await.until(() -> "9".equals(AppConfigKt.getVolunteerid()));
        assertEquals("Zhang", text(screen, R.id.tv_username_volunteer));
        assertEquals("二星志愿者", text(screen, R.id.tv_volunteerStar));
        assertEquals("6", text(screen, R.id.tv_servicetime_volunteer));
        // 2 matches the two sign-ups added above.
        assertEquals("2", text(screen, R.id.tv_serviceCount_volunteer));

        screen.findViewById(R.id.ct_volunteerInfo_volunteer).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(VolunteerInfoActivity.class.getName(), info.getComponent().getClassName());
        // The profile intent carries volunteer id 9 and star 2 as extras.
        assertEquals("9", info.getStringExtra("id"));
        assertEquals(2, info.getIntExtra("star", -1));

        TabsKit.layout();
        // Row 2 of the first tab opens service 3, with a state extra of 2.
        list(screen, 0).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(VolunteerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals(2, detail.getIntExtra("state", -1));
    }
}
