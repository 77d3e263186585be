/*
 * Fills the volunteer application form and submits it, then checks that the volunteer screen
 * reports the application as under audit. A first, empty commit must show the photo and card tips
 * and turn the hints to the error color. The test then supplies text fields, a birth date from the
 * date dialog, a photo through ClipImageActivity, and both ID card sides through
 * IdentityCameraActivity. startedFor checks which screen was started and returns its intent;
 * shootCard drives the camera screen and returns its result intent. The record sent to TravelApi
 * must carry the uploaded ids, the date and the user id.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.loading.CommitDialog;
import com.jalbenia.yixian.wisdomtravel.ui.ClipImageActivity;
import com.jalbenia.yixian.wisdomtravel.ui.IdentityCameraActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerActivity;
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerApplyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import testutil.AppTest;
import testutil.Await;
import testutil.RoutesUi;
import testutil.TravelApi;

@RunWith(RobolectricTestRunner.class)
public class VolunteerApplyTest extends AppTest {

    /**
     * Fails if the next started activity is a different class. The returned intent is later passed
     * to receiveResult, so the form gets the result for the request it made.
     */
    private static Intent startedFor(Activity screen, Class<?> screenClass) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(screenClass.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Shoots a side of the ID card in the camera screen; the upload's id that it hands back. */
    private static Intent shootCard(Intent card) {
        IdentityCameraActivity camera = Robolectric.buildActivity(IdentityCameraActivity.class, card).setup().get();
        SurfaceView preview = camera.findViewById(R.id.surface_view);
        // Robolectric does not create the surface, so each registered callback gets surfaceCreated
        // by hand. Without it the camera screen never hears that its preview surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.btn_shoot).performClick();
        // The shot completes after the click returns, so the test waits for the screen to finish
        // before reading its result code and intent.
        Await.until(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        return shadowOf(camera).getResultIntent();
    }

    @Test
    public void anApplicationWithPhotoAndIdCardIsSentAndThenUnderAudit() throws Exception {
        // The user id must later come back as accountUserId in the sent record.
        AppConfigKt.setUserId("u1");
        VolunteerApplyActivity screen = Robolectric.buildActivity(VolunteerApplyActivity.class).setup().get();
        // Committing the empty form shows the two tips and colors the hints instead of sending.
        screen.findViewById(R.id.btn_commit_volunteer).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_upCardForward).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_headAvatar_tip).getVisibility());
        EditText name = screen.findViewById(R.id.et_name_volunteer);
        assertEquals(screen.getResources().getColor(R.color.color_ff25), name.getCurrentHintTextColor());
        int[] fields = {R.id.et_name_volunteer, R.id.et_study_volunteer, R.id.et_phone_volunteer, R.id.et_work_volunteer, R.id.et_ads_volunteer, R.id.et_idCard_volunteer};
        // Each field gets a non-empty value: "x" followed by its resource id.
        for (int field : fields) ((EditText) screen.findViewById(field)).setText("x" + field);

        screen.findViewById(R.id.et_date_volunteer).performClick();
        // The picker layout is walked by position. The first child of the content view holds a
        // group whose first child is the year NumberPicker, set to 1990. The second child of its
        // second group is the button clicked to confirm. With only the year changed, the field
        // must read 1990-01-01.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).setValue(1990);
        ((ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("1990-01-01", ((TextView) screen.findViewById(R.id.et_date_volunteer)).getText().toString());

        // the photo: camera, crop to a square, upload
        screen.findViewById(R.id.iv_headImg_Volunteer).performClick();
        // Choosing the camera row in the picture sheet must start an image-capture intent.
        RoutesUi.tapInSheet(screen, R.id.rt_camera_pop);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera app runs, so the test writes a 40 by 20 JPEG to screen.getTempFile() before
        // reporting RESULT_OK for the capture.
        try (FileOutputStream photo = new FileOutputStream(screen.getTempFile())) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent clip = startedFor(screen, ClipImageActivity.class);
        ClipImageActivity clipper = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        clipper.findViewById(R.id.tv_sure_clip).performClick();
        Intent clipped = shadowOf(clipper).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(clipped.getData().getPath());
        // The crop must be square on the shorter side: 40 by 20 becomes 20 by 20.
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
        // The cropped picture goes back to the form. getHeadImg stays null until its upload
        // returns, hence the wait.
        shadowOf(screen).receiveResult(clip, Activity.RESULT_OK, clipped);
        Await.until(() -> screen.getHeadImg() != null);

        // cards[0] receives the front side's id and cards[1] the back side's id, in the order of
        // the two views below.
        String[] cards = new String[2];
        int side = 0;
        for (int view : new int[]{R.id.iv_idCardForward_volunteer, R.id.iv_idCardBack_volunteer}) {
            screen.findViewById(view).performClick();
            Intent card = startedFor(screen, IdentityCameraActivity.class);
            Intent shot = shootCard(card);
            cards[side++] = shot.getStringExtra("imgUrl");
            // Each shot is handed back as the result of that side's request, so the form keeps the
            // id for the matching side.
            shadowOf(screen).receiveResult(card, Activity.RESULT_OK, shot);
        }
        screen.findViewById(R.id.btn_commit_volunteer).performClick();
        // The CommitDialog appearing marks the send as finished; only then is TravelApi's
        // volunteers list read.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof CommitDialog);
        JSONObject sent = TravelApi.state().getJSONArray("volunteers").getJSONObject(0);
        assertEquals(screen.getHeadImg(), sent.getString("imageId"));
        assertEquals(cards[0], sent.getString("cardFrontImage"));
        assertEquals(cards[1], sent.getString("cardReverseImage"));
        assertEquals("1990-01-01", sent.getString("birthdate"));
        assertEquals("u1", sent.getString("accountUserId"));
        // The dialog's button must finish the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report_volunteer).performClick();
        assertTrue(screen.isFinishing());

        // A fresh VolunteerActivity for the same user must find the pending application and show
        // the audit text.
        VolunteerActivity volunteers = Robolectric.buildActivity(VolunteerActivity.class).setup().get();
        TextView join = volunteers.findViewById(R.id.tv_join_volunteer);
        Await.until(() -> "申请表已提交，审核中".equals(join.getText().toString()));
    }
}
