/*
 * Runs the update check that starts at launch, from the version reply through to the install
 * request. checkAgainst puts a version code into TravelApi's appVersion entry, builds
 * MainActivity, answers its permission request and runs the UpdateService intent that was started.
 * The first test builds UpdateActivity from the intent the check started and checks its texts. It
 * then goes through the unknown-sources prompt, runs DownLoadService, and compares the saved
 * package byte for byte with the file under stubs/travel-api/files. The second test passes the
 * installed code itself and expects no update screen.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.receiver.DownLoadService;
import com.jalbenia.yixian.wisdomtravel.receiver.UpdateService;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;
import com.jalbenia.yixian.wisdomtravel.ui.UpdateActivity;
import com.jalbenia.yixian.wisdomtravel.utils.AppUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.AppTest;
import testutil.MineStarts;
import testutil.TravelApi;

/** The update check at the start, the update screen and the download, against the stand-in's newest version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

    /** The stand-in's newest version is this version code; the launcher gets its permissions and runs the check it starts. */
    private void checkAgainst(int serverVersion) throws Exception {
        // The int goes in as a decimal string. For example, if the installed code is 1,
        // checkAgainst(2) stores "2".
        TravelApi.set("appVersion", new JSONObject().put("version", String.valueOf(serverVersion)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This answers request 101 with a grant, which the test relies on to let MainActivity go
        // on to the update check.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Robolectric does not run a started service by itself. The UpdateService intent recorded
        // by MineStarts is built here and its handleIntent runs on this thread, so the check is
        // complete before the assertions read its outcome.
        Robolectric.buildIntentService(UpdateService.class, MineStarts.service(UpdateService.class)).create().handleIntent();
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreenWhoseDownloadFetchesThePackageAndOffersToInstallIt() throws Exception {
        // One above the installed code, so the release counts as newer.
        checkAgainst(AppUtil.getVersionCode(app) + 1);
        // This is the intent the check started. Building the screen from it gives the screen
        // whatever extras the check put there, which the three text assertions depend on.
        Intent offer = MineStarts.activity(UpdateActivity.class);
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, offer).setup().get();
        assertEquals("最新版本是 :2.0", ((TextView) screen.findViewById(R.id.tv_versionCode)).getText().toString());
        assertEquals("Faster maps; volunteer sign-up", ((TextView) screen.findViewById(R.id.tv_updateDec)).getText().toString());
        assertEquals("更新时间：2025年12月06日", ((TextView) screen.findViewById(R.id.tv_publicTime)).getText().toString());

        screen.findViewById(R.id.tvUpdate).performClick();
        // On the first tap, installs from unknown sources are not yet allowed, so a dialog
        // appears. Its positive button leads to the system setting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted to the main looper run, so the settings start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // With installs now allowed, the second tap skips the dialog, finishes the screen and
        // starts the download service.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        screen.findViewById(R.id.tvUpdate).performClick();
        assertTrue(screen.isFinishing());
        Intent download = MineStarts.service(DownLoadService.class);
        Robolectric.buildIntentService(DownLoadService.class, download).create().handleIntent();
        // The file that DownLoadService.apkFile() names must hold exactly the bytes of the served
        // package.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/travel-api/files/wisdomtravel-2.apk")), Files.readAllBytes(DownLoadService.apkFile().toPath()));
        // After saving, the download service starts a view intent on the package with the APK MIME
        // type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noNewerVersionOpensNothing() throws Exception {
        // An equal code is not newer, so the test expects MineStarts to report no UpdateActivity
        // start.
        checkAgainst(AppUtil.getVersionCode(app));
        assertNull(MineStarts.activity(UpdateActivity.class));
    }
}
