package dornenex.daasjs.jdian.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * A window (a Surface or a SurfaceTexture) that GLRenderer draws the camera picture into, and the
 * part of it the picture fills. The viewport starts as the whole surface.
 */
public class RenderSurface {

    final Object window;
    int viewportX;
    int viewportY;
    int viewportWidth;
    int viewportHeight;

    // The EGL window surface made for this window while it is added to a GLRenderer.
    EGLSurface eglSurface;

    public RenderSurface(SurfaceTexture surfaceTexture, int width, int height) {
        this((Object) surfaceTexture, width, height);
    }

    public RenderSurface(Surface surface, int width, int height) {
        this((Object) surface, width, height);
    }

    private RenderSurface(Object window, int width, int height) {
        this.window = window;
        setViewport(0, 0, width, height);
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }
}
