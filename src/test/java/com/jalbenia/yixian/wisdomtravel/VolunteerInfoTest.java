/*
 * Tests the volunteer profile and its edit screen. Before each test, TravelApi holds volunteer 9
 * for user u1, with star 2 and filled details, plus two sign-ups by that volunteer for services 1
 * and 3. The first test goes from VolunteerActivity's profile card to VolunteerInfoActivity, which
 * lists the services and opens UserInfoActivity. The second test changes the picture through the
 * gallery and ClipImageActivity, then saves three times: once with an empty field, once with an
 * unknown volunteer id, and once correctly.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.ui.ClipImageActivity;
import com.jalbenia.yixian.wisdomtravel.ui.UserInfoActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerInfoActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import testutil.AppTest;
import testutil.Await;
import testutil.RoutesUi;
import testutil.TravelApi;

@RunWith(RobolectricTestRunner.class)
public class VolunteerInfoTest extends AppTest {

    @Before
    public void anApprovedVolunteerWithTwoServices() throws Exception {
        AppConfigKt.setUserId("u1");
        TravelApi.add("volunteers", new JSONArray("[{\"id\":\"9\",\"accountUserId\":\"u1\",\"name\":\"Zhang\",\"imageId\":\"blue\",\"audit\":1,"
                + "\"star\":2,\"education\":\"本科\",\"accountUserMobile\":\"138\",\"companyName\":\"Office\",\"familyAddress\":\"Lake road\"}]"));
        TravelApi.add("signUps", new JSONArray("[{\"serviceId\":\"1\",\"userId\":\"9\"},{\"serviceId\":\"3\",\"userId\":\"9\"}]"));
    }

    @Test
    public void theProfileCardShowsTheVolunteersServicesAndOpensTheEdit() {
        VolunteerActivity volunteers = Robolectric.buildActivity(VolunteerActivity.class).setup().get();
        // Child 1 of the switcher is the approved volunteer's card, which shows only after the
        // state has loaded.
        Await.until(() -> ((ViewSwitcher) volunteers.findViewById(R.id.switcher_volunteer)).getDisplayedChild() == 1);
        volunteers.findViewById(R.id.ct_volunteerInfo_volunteer).performClick();
        VolunteerInfoActivity screen = Robolectric.buildActivity(VolunteerInfoActivity.class,
                shadowOf(volunteers).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rw_volunteerInfo);
        // Two rows, one for each seeded sign-up.
        Await.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Zhang", ((TextView) screen.findViewById(R.id.tv_nameVolunteerInfo)).getText().toString());
        // Star 2 is shown as 二星志愿者.
        assertEquals("二星志愿者", ((TextView) screen.findViewById(R.id.tv_star_Volunteer)).getText().toString());

        screen.findViewById(R.id.ct_VolunteerInfo).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVolunteerEditsTheirDetailsAndPicture() throws Exception {
        // The edit screen is opened with volunteer id 9. The test later sets 99 to make the server
        // refuse the save.
        AppConfigKt.setVolunteerid("9");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.tv_phone_userInfo);
        // Fields fill after the load. The phone 138 from accountUserMobile appearing means the
        // load is done.
        Await.until(() -> "138".equals(phone.getText().toString()));
        // No skill is stored, so the field shows 暂无.
        assertEquals("暂无", ((EditText) screen.findViewById(R.id.tv_skill_userInfo)).getText().toString());

        // a new picture from the gallery, cropped and uploaded, becomes the user's picture
        screen.findViewById(R.id.iv_avatar_userInfo).performClick();
        // Choosing the gallery row in the picture sheet starts the gallery request whose result is
        // faked below.
        RoutesUi.tapInSheet(screen, R.id.rt_gallery_pop);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        // No gallery app runs. A 30 by 30 JPEG in the cache dir is returned as the picked picture
        // through a file Uri.
        File picked = new File(screen.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The gallery result starts cropping, and the crop result is passed back so the picture is
        // uploaded.
        Intent clip = shadowOf(screen).getNextStartedActivity();
        ClipImageActivity clipper = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        clipper.findViewById(R.id.tv_sure_clip).performClick();
        shadowOf(screen).receiveResult(clip, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());
        // The stored user image URL must end with fileId= plus the uploaded id, and u1's users
        // entry must hold the same id.
        Await.until(() -> AppConfigKt.getUserImg().endsWith("fileId=" + screen.getHeadImg()));
        assertEquals(screen.getHeadImg(), TravelApi.state().getJSONObject("users").getJSONObject("u1").getString("userImage"));

        // an empty field is refused without a request
        EditText education = screen.findViewById(R.id.tv_educate);
        // With education empty, the save must only color the hint and keep the screen open.
        education.setText("");
        screen.findViewById(R.id.tv_right_common).performClick();
        assertEquals(screen.getResources().getColor(R.color.color_ff25), education.getCurrentHintTextColor());
        assertFalse(screen.isFinishing());

        // the server's refusal shows as an error
        education.setText("硕士");
        // An unknown volunteer id makes the server answer 用户不存在. It is shown in a dialog whose
        // first content child has the app_status_error color as background.
        AppConfigKt.setVolunteerid("99");
        screen.findViewById(R.id.tv_right_common).performClick();
        Await.until(() -> "用户不存在".equals(RoutesUi.dialogText()));
        ViewGroup box = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(screen.getResources().getColor(R.color.app_status_error), ((ColorDrawable) box.getChildAt(0).getBackground()).getColor());

        // With the right id back, the save finishes the screen. A fresh screen must read 硕士, and
        // the volunteer record must hold the new picture id.
        AppConfigKt.setVolunteerid("9");
        screen.findViewById(R.id.tv_right_common).performClick();
        Await.until(screen::isFinishing);
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        EditText saved = again.findViewById(R.id.tv_educate);
        Await.until(() -> "硕士".equals(saved.getText().toString()));
        assertEquals(screen.getHeadImg(), TravelApi.state().getJSONArray("volunteers").getJSONObject(0).getString("imageId"));
    }
}
