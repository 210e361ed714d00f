package dornenex.daasjs.jdian;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import dornenex.daasjs.jdian.startup.RatePreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Walks the app from its launcher as a user would, and reads what the screens show. */
final class AppFlow {
    private AppFlow() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** A fresh app's launcher, once the first run has unpacked the data. */
    static StartActivity launch() throws Exception {
        PipCameraActivity.selectedFrame = 0;
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> RatePreferences.isAssetsExtracted());
        return start;
    }

    /** Presses Start with the permissions granted and opens the camera screen, with a back and a front camera. */
    static PipCameraActivity openCamera() throws Exception {
        StartActivity start = launch();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(start.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start.findViewById(R.id.btnStartPip).performClick();
        final PipCameraActivity camera = next(start, PipCameraActivity.class);
        waitFor(() -> ((android.widget.ImageView) camera.findViewById(R.id.ivMobyImagePip)).getDrawable() != null);
        return camera;
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts the activity that the given one has just asked for. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What the view draws, as the screen would show it. */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when the colours are within a small distance in each channel. */
    static boolean near(int color, int expected) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((color >> shift) & 0xff) - ((expected >> shift) & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }
}
