package dornenex.daasjs.jdian;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import dornenex.daasjs.jdian.startup.RatePreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Walks the app from its launcher as a user would, and reads what the screens show. */
final class AppFlow {
    private AppFlow() {
    }

    /** Runs what the main looper has due within the next frame, layout passes included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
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
        waitFor(() -> ((ImageView) camera.findViewById(R.id.ivMobyImagePip)).getDrawable() != null);
        return camera;
    }

    /** Picks the photo from the gallery on the camera screen and opens it in the editor. */
    static EditorActivity openEditor(Bitmap photo) throws Exception {
        PipCameraActivity camera = openCamera();
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        MediaProvider.path = file.getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        camera.findViewById(R.id.imgGalleryPip).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()) && "image/*".equals(pick.getType()));
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        final EditorActivity editor = next(camera, EditorActivity.class);
        waitFor(() -> ((ImageView) editor.findViewById(R.id.ivMaskImagePip)).getDrawable() != null
                && ((ImageView) editor.findViewById(R.id.ivBackImagePip)).getDrawable() != null);
        return editor;
    }

    /** The media provider's answer for a picked image: the path of its file. */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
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
