/*
 * Robolectric tests that drive the start screen through a first launch, a repeat launch, a refused
 * permission and the back-button rate popup, checking unpacked files, started intents and stored
 * rate settings. Every test begins from AppFlow, and the rate test depends on RatePreferences
 * values carrying over from one launch to the next within that one test.
 */
package dornenex.daasjs.jdian;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import dornenex.daasjs.jdian.startup.RatePreferences;
import dornenex.daasjs.jdian.startup.StartupDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstRunUnpacksTheDataAndOpensTheCameraScreen() throws Exception {
        PipCameraActivity camera = AppFlow.openCamera();
        // The unpack target held in StartupDialogs.tempFile must be the camera activity's files
        // directory.
        assertEquals(camera.getFilesDir(), StartupDialogs.tempFile);
        // Each path lies in a different asset folder, so a folder that was skipped when unpacking
        // fails on its own path.
        for (String path : new String[]{"myappframepipthumb/campip2.png", "myappcampip/campip1/pimg.png",
                "myappcampip/campip1/ptrns.png", "foreground_overlay/fg0.png", "bg_overlay/bg1.png", "sticker/st2.png"}) {
            assertTrue(path, new File(StartupDialogs.tempFile, path).exists());
        }
    }

    @Test
    public void aSecondStartDoesNotUnpackAgain() throws Exception {
        File sticker = new File(AppFlow.launch().getFilesDir(), "sticker/st0.png");
        // Removing a file the first launch unpacked lets the test see whether a second start
        // writes it again.
        assertTrue(sticker.delete());
        Robolectric.buildActivity(StartActivity.class).setup();
        // The pause and the idle give any second unpack time to run, so the file still being
        // absent shows that none happened.
        Thread.sleep(300);
        AppFlow.idle();
        assertFalse(sticker.exists());
    }

    @Test
    public void aRefusedPermissionOffersTheAppsSettingsPage() throws Exception {
        StartActivity start = AppFlow.launch();
        start.findViewById(R.id.btnStartPip).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // The handler call below must be given this same request code.
        assertEquals(2, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());

        // Only the middle result is denied; that single refusal is enough to bring up the dialog.
        start.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries the app's own package URI, so it opens this app's details
        // page.
        assertEquals("package:dornenex.daasjs.jdian", settings.getData().toString());
    }

    @Test
    public void backOffersTheRatePopupUntilItIsTurnedOff() throws Exception {
        StartActivity start = pressBackAndTap(R.id.imgRateNowPip);
        assertEquals(Intent.ACTION_VIEW, shadowOf(start).getNextStartedActivity().getAction());
        // Tapping rate now opens a view intent and stores 1 as the rate-never value.
        assertEquals(1, RatePreferences.getRateNever());

        start = pressBackAndTap(R.id.imgLaterPip);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(1, RatePreferences.getRateNever());
        // Tapping later starts nothing, keeps rate-never at 1 and sets show-rate to 0.
        assertEquals(0, RatePreferences.getShowRate());

        pressBackAndTap(R.id.imgNeverPip);
        pressBackAndTap(R.id.imgNeverPip);
        assertTrue(RatePreferences.isNeverRate());
        // The latest dialog is kept so the test can prove that back now finishes without a new
        // popup.
        Dialog last = ShadowDialog.getLatestDialog();
        start = AppFlow.launch();
        start.onBackPressed();
        assertTrue(start.isFinishing());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    /**
     * Launches, presses back, and checks that the popup was showing, closes on the tap and leaves
     * the activity finishing.
     */
    private static StartActivity pressBackAndTap(int button) throws Exception {
        StartActivity start = AppFlow.launch();
        start.onBackPressed();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(button).performClick();
        assertFalse(popup.isShowing());
        assertTrue(start.isFinishing());
        return start;
    }
}
