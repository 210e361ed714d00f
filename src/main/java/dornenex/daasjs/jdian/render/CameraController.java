package dornenex.daasjs.jdian.render;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * One open camera, chosen by facing. The camera is opened on the calling thread, so its preview
 * callbacks arrive on that thread's looper (the main thread for the activity).
 */
public class CameraController {

    public interface PreviewListener {
        void onPreviewFrame(byte[] data, Camera camera);
    }

    // Static so that a listener set once reaches the frames of whichever camera is open; it is
    // read at every frame, so it may be set before or after the preview starts.
    private static PreviewListener previewListener;

    private final Camera camera;
    private final Camera.CameraInfo info = new Camera.CameraInfo();

    /**
     * Opens the first camera with the given facing, or camera 0 when the device has none with it.
     */
    CameraController(int facing) {
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        Camera.getCameraInfo(id, info);
        camera = Camera.open(id);

        // Upright on a portrait screen: the back camera is turned by its sensor orientation; the
        // front preview is mirrored by the system, so it is turned the other way (as the
        // Camera.setDisplayOrientation documentation computes it).
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.setDisplayOrientation((360 - info.orientation) % 360);
        } else {
            camera.setDisplayOrientation(info.orientation);
        }
    }

    public static void setPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    /** A Camera.CameraInfo.CAMERA_FACING_* value. */
    public int getFacing() {
        return info.facing;
    }

    public Camera getHardwareCamera() {
        return camera;
    }

    /** Whether the picture is turned a quarter, so its width and height swap on screen. */
    boolean isSideways() {
        return info.orientation % 180 != 0;
    }

    void setPreviewTexture(SurfaceTexture texture) {
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void startPreview() {
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                PreviewListener listener = previewListener;
                if (listener != null) {
                    listener.onPreviewFrame(data, camera);
                }
            }
        });
        camera.startPreview();
    }

    void stopPreview() {
        camera.stopPreview();
    }

    void release() {
        camera.setPreviewCallback(null);
        camera.release();
    }
}
