/*
 * Checks that the image source chooser survives activity recreation: the picker is opened with
 * request code 7, the activity is recreated as on a rotation, and choosing the first item must
 * still make the new activity start a gallery intent.
 */
package com.jalbenia.im.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.jalbenia.im.core.utils.imagepick.ImagePickHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickTest {

    @Test
    public void theSourcePickedAfterARotationStillOpensTheGallery() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new ImagePickHelper().pickAnImage(screen.get(), 7);
        // Idling the main looper lets the chooser dialog be shown before recreation.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The first item of the dialog shown after recreation is taken to be the gallery choice.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent gallery = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    }
}
