/*
 * Tests signing up for a volunteer service from its detail page, and the server refusals a sign-up
 * can meet. Before each test, TravelApi holds two approved volunteers: id 9 for the current user
 * u1 and id 8 for u2. open builds VolunteerActivity, waits for its list and the stored volunteer
 * id, clicks a row, then builds VolunteerDetailActivity from the started intent and returns its
 * sign-up button once the title matches. The outcome of each click shows in the button text and in
 * the dialog text read by RoutesUi.dialogText.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerDetailActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.Await;
import testutil.RoutesUi;
import testutil.TabsKit;
import testutil.TravelApi;

@RunWith(RobolectricTestRunner.class)
public class VolunteerDetailTest extends AppTest {

    @Before
    public void anApprovedVolunteer() throws Exception {
        AppConfigKt.setUserId("u1");
        // Only volunteer 9 belongs to u1. Volunteer 8 exists so that a sign-up by someone else can
        // fill a service in the second test.
        TravelApi.add("volunteers", new JSONArray("[{\"id\":\"9\",\"accountUserId\":\"u1\",\"name\":\"Zhang\",\"audit\":1,\"star\":1},"
                + "{\"id\":\"8\",\"accountUserId\":\"u2\",\"name\":\"Li\",\"audit\":1,\"star\":1}]"));
    }

    /** Opens the service at this row of the volunteers' list; its sign-up button once the page has loaded. */
    private TextView open(int row, String title) {
        VolunteerActivity volunteers = Robolectric.buildActivity(VolunteerActivity.class).setup().get();
        // Both conditions must hold: the first tab shows three rows, and volunteer id 9 is stored
        // for u1. The sign-up record is expected to carry that id as userId.
        Await.until(() -> VolunteerTest.items(volunteers, 0) == 3 && "9".equals(AppConfigKt.getVolunteerid()));
        // A layout pass gives the rows view holders, so the clicked row is not null.
        TabsKit.layout();
        VolunteerTest.list(volunteers, 0).findViewHolderForAdapterPosition(row).itemView.performClick();
        VolunteerDetailActivity screen = Robolectric.buildActivity(VolunteerDetailActivity.class,
                shadowOf(volunteers).getNextStartedActivity()).setup().get();
        TextView name = screen.findViewById(R.id.tv_title_volunteerDetail);
        // The title arrives asynchronously. Waiting for it also shows that the intended row was
        // opened.
        Await.until(() -> title.equals(name.getText().toString()));
        return screen.findViewById(R.id.btn_report_VolunteerDetail);
    }

    @Test
    public void aVolunteerSignsUpAndLaterSeesTheSignUp() throws Exception {
        TextView button = open(0, "Guide at the old town gate");
        // The people count is shown with the 人 suffix, and a service with room offers 报名参加.
        assertEquals("20人", ((TextView) button.getRootView().findViewById(R.id.tv_pepleCount)).getText().toString());
        assertEquals("报名参加", button.getText().toString());

        button.performClick();
        Await.until(() -> "报名成功".equals(button.getText().toString()));
        assertEquals("报名成功", RoutesUi.dialogText());
        JSONArray signUps = TravelApi.state().getJSONArray("signUps");
        // Exactly one record is expected, and it holds volunteer id 9 rather than user id u1.
        assertEquals(1, signUps.length());
        assertEquals("9", signUps.getJSONObject(0).getString("userId"));

        // Reopening from the list must show the existing sign-up as a disabled 已报名 button.
        TextView again = open(0, "Guide at the old town gate");
        Await.until(() -> "已报名".equals(again.getText().toString()));
        assertFalse(again.isEnabled());
    }

    @Test
    public void refusalsOfTheServerShowOnTheButton() throws Exception {
        // the last place of the service is taken while the page is open
        TextView full = open(1, "Clean the lake shore");
        // This record is added after the page loaded, so the page still offered the sign-up. Only
        // the server's answer to the click reports 人数已满 and turns the button to 已报满.
        TravelApi.add("signUps", new JSONArray("[{\"serviceId\":\"2\",\"userId\":\"8\"}]"));
        full.performClick();
        Await.until(() -> "已报满".equals(full.getText().toString()));
        assertEquals("人数已满", RoutesUi.dialogText());
        // from the list it now opens as full
        assertEquals("已报满", open(1, "Clean the lake shore").getText().toString());

        // the volunteer signed up elsewhere meanwhile
        TextView twice = open(0, "Guide at the old town gate");
        // Service 1 already has a record for volunteer 9 before the click. The server refuses the
        // duplicate with 您已报名, and the button ends disabled.
        TravelApi.add("signUps", new JSONArray("[{\"serviceId\":\"1\",\"userId\":\"9\"}]"));
        twice.performClick();
        Await.until(() -> "已报名".equals(twice.getText().toString()));
        assertTrue(!twice.isEnabled() && "您已报名".equals(RoutesUi.dialogText()));
    }
}
