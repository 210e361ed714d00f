/*
 * Robolectric tests for the camera screen: the frame strip's thumbnails and art, the window placed
 * for each frame, the back camera's preview run by the GLRenderer read from the screen by
 * reflection, flipping and releasing the cameras, capture, and picking from the gallery.
 * JpegCamera replaces Camera.takePicture so that a capture hands back a fixed JPEG at once;
 * capture builds that JPEG from a 40 by 30 picture, left half red and right half blue, optionally
 * with an EXIF orientation, then decodes the file the editor was started with.
 */
package dornenex.daasjs.jdian;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import dornenex.daasjs.jdian.render.GLRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static dornenex.daasjs.jdian.AppFlow.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PipCameraActivityTest {
    private static final int RED = 0xFFD32F2F;
    private static final int BLUE = 0xFF1976D2;

    @Test
    public void showsEachFramesThumbnailArtAndWindow() throws Exception {
        final PipCameraActivity screen = AppFlow.openCamera();
        final RecyclerView strip = screen.findViewById(R.id.rvPipFramePp);
        // Frame 0's thumbnail shows red at x = 24 of 120 and frame 2's shows blue at 28 of 120.
        AppFlow.waitFor(() -> thumbnailShows(strip, 0, 24, RED) && thumbnailShows(strip, 2, 28, BLUE));
        final ImageView art = screen.findViewById(R.id.ivMobyImagePip);
        // Frame 0's ring crosses x = 143 of 710 at mid height; its 400 px window starts at 155.
        assertTrue(near(AppFlow.draw(art).getPixel(64, 160), RED));
        // The window for frame 0 is 180 px square at (69, 69).
        assertWindow(screen, 69, 69, 180, 180);

        strip.getChildAt(2).performClick();
        AppFlow.waitFor(() -> near(AppFlow.draw(art).getPixel(75, 160), BLUE));
        // Frame 2's window is 157 px square at (81, 81), and the choice is kept in the static
        // selectedFrame.
        assertWindow(screen, 81, 81, 157, 157);
        assertEquals(2, PipCameraActivity.selectedFrame);

        // What the window's children draw shows only inside frame 2's round mask.
        View front = screen.findViewById(R.id.svFrontPip);
        // Paints the child green and draws the whole window: (78, 78), near the window's centre,
        // is exactly green, while the corner (3, 3) is fully transparent, outside the round mask.
        front.setBackgroundColor(Color.GREEN);
        Bitmap window = AppFlow.draw(screen.findViewById(R.id.flCamFrontPip));
        assertEquals(Color.GREEN, window.getPixel(78, 78));
        assertEquals(0, Color.alpha(window.getPixel(3, 3)));
    }

    /** Whether the thumbnail shows the colour at x (of 120) at mid height. */
    private static boolean thumbnailShows(RecyclerView strip, int position, int x, int color) {
        ImageView thumb = strip.getChildAt(position).findViewById(R.id.ivPiptinyPp);
        if (!(thumb.getDrawable() instanceof BitmapDrawable)) {
            // False until the thumbnail's bitmap has loaded, so waitFor keeps polling.
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // Scales x from a 120 px reference width, so 24 of 120 maps to a fifth of the thumbnail at
        // any size.
        return near(bitmap.getPixel(bitmap.getWidth() * x / 120, bitmap.getHeight() / 2), color);
    }

    private static void assertWindow(PipCameraActivity screen, int left, int top, int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) screen.findViewById(R.id.flCamFrontPip).getLayoutParams();
        assertEquals(left, lp.leftMargin);
        assertEquals(top, lp.topMargin);
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
    }

    @Test
    public void previewsTheBackCameraBlursItsFramesFlipsAndReleases() throws Exception {
        PipCameraActivity screen = AppFlow.openCamera();
        // The renderer is read from the screen's private cameraController field.
        GLRenderer renderer = ReflectionHelpers.getField(screen, "cameraController");
        Camera back = renderer.getCamera().getHardwareCamera();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, renderer.getCamera().getFacing());
        // The preview is already running right after openCamera, before any surface exists.
        assertTrue(shadowOf(back).isPreviewing());

        // The device makes the back view's surface; a preview frame then shows blurred behind the frame.
        TextureView backView = screen.findViewById(R.id.tvBackCamPip);
        // The test makes a 320 by 320 texture and calls the view's listener itself, as the system
        // would once the surface exists.
        SurfaceTexture texture = new SurfaceTexture(false);
        backView.setSurfaceTexture(texture);
        backView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 320);
        // Only the arrival of a frame is checked here; its 16 zero bytes carry no picture.
        shadowOf(back).invokePreviewCallback(new byte[16]);
        ImageView blur = screen.findViewById(R.id.imgBlurPip);
        assertTrue(blur.getDrawable() instanceof BitmapDrawable);

        // Flipping releases the back camera and starts the preview on a new front camera.
        screen.findViewById(R.id.imgFlipPip).performClick();
        Camera front = renderer.getCamera().getHardwareCamera();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, renderer.getCamera().getFacing());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(front).isPreviewing());

        // Stopping the screen releases the camera that is open.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        assertTrue(shadowOf(front).isReleased());
    }

    /** The device's camera handing the picture over as JPEG bytes. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set by capture before the click; the shutter and raw callbacks are ignored and the bytes
         * go straight to the JPEG callback.
         */
        static byte[] jpeg;
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback callback) {
            callback.onPictureTaken(jpeg, camera);
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void captureSavesTheTurnedPhotoAndOpensItInTheEditor() throws Exception {
        // Turned a quarter clockwise (no EXIF orientation), then scaled to cover the square.
        Bitmap photo = capture(false, null);
        // The 40 by 30 picture turned a quarter becomes 30 by 40; covering 320 scales it by 320 /
        // 30, about 10.7, to 320 by about 427, and the result is 320 square.
        assertEquals(320, photo.getWidth());
        assertEquals(320, photo.getHeight());
        // A quarter turn clockwise brings the left, red half to the top and the right, blue half
        // to the bottom.
        assertTrue(near(photo.getPixel(160, 40), Color.RED));
        assertTrue(near(photo.getPixel(160, 280), Color.BLUE));
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void aFrontCameraPhotoIsMirroredBeforeItIsTurned() throws Exception {
        Bitmap photo = capture(true, null);
        // Mirroring first puts blue on the left, so after the turn blue is on top.
        assertTrue(near(photo.getPixel(160, 40), Color.BLUE));
        assertTrue(near(photo.getPixel(160, 280), Color.RED));
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void aPhotoIsTurnedByItsOwnExifOrientation() throws Exception {
        // Orientation 3 is half a turn, which brings the blue half to the left.
        Bitmap photo = capture(false, "3");
        // A half turn swaps both axes, so blue ends at the top-left and red at the bottom-right.
        assertTrue(near(photo.getPixel(40, 40), Color.BLUE));
        assertTrue(near(photo.getPixel(280, 280), Color.RED));
    }

    /**
     * Takes a picture, left half red and right half blue as the sensor sees it, with the EXIF
     * orientation if one is given, and opens it in the editor.
     */
    private static Bitmap capture(boolean front, String orientation) throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        // The clip covers columns 20 to 40, so blue fills the right half.
        canvas.clipRect(20, 0, 40, 30);
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();
        if (orientation != null) {
            // The EXIF tag is written through a temporary file, and the bytes read back replace
            // the JPEG the camera will return.
            File file = File.createTempFile("picture", ".jpeg");
            Files.write(file.toPath(), JpegCamera.jpeg);
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
            JpegCamera.jpeg = Files.readAllBytes(file.toPath());
        }

        final PipCameraActivity screen = AppFlow.openCamera();
        if (front) {
            screen.findViewById(R.id.imgFlipPip).performClick();
        }
        screen.findViewById(R.id.imgCameraClickPip).performClick();
        // A capture finishes the camera screen and starts the editor.
        AppFlow.waitFor(screen::isFinishing);
        EditorActivity editor = AppFlow.next(screen, EditorActivity.class);
        File saved = new File(editor.getIntent().getStringExtra("imagePath"));
        assertEquals("IMG-TEMP.jpeg", saved.getName());
        // −1 as the default fails the check when the extra is missing; 0 is the frame launch
        // selected.
        assertEquals(0, editor.getIntent().getIntExtra("selectedFrame", -1));
        return BitmapFactory.decodeFile(saved.getPath());
    }

    @Test
    public void aPhotoPickedFromTheGalleryOpensInTheEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        EditorActivity editor = AppFlow.openEditor(photo);
        // The editor receives the file path the media provider answered for the picked URI.
        assertEquals(AppFlow.MediaProvider.path, editor.getIntent().getStringExtra("imagePath"));
        assertFalse(editor.isFinishing());
        assertTrue(PipCameraActivity.activityContext instanceof PipCameraActivity);
        // The static reference still points to the camera screen, which is finishing.
        assertTrue(((PipCameraActivity) PipCameraActivity.activityContext).isFinishing());
    }
}
