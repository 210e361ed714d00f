package dornenex.daasjs.jdian.render;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the camera preview in any number of surfaces. The camera previews into a SurfaceTexture
 * on an external OES texture; each new frame, and each requestRender, draws that texture into
 * every added surface at its viewport, scaled to fill the viewport with the overflow cropped.
 * All work, GL included, runs on the thread that calls (the main thread), which is also the
 * thread the camera is opened on, so preview callbacks arrive there.
 */
public class GLRenderer implements SurfaceTexture.OnFrameAvailableListener {

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "uniform vec2 uScale;\n"
                    + "attribute vec2 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = vec4(aPosition * uScale, 0.0, 1.0);\n"
                    + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";

    // A full-viewport quad as a triangle strip: x, y, s, t for each corner.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final List<RenderSurface> surfaces = new ArrayList<RenderSurface>();
    private final float[] texMatrix = new float[16];
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);

    private CameraController camera;
    // The picture's size as shown, that is after the camera's display rotation.
    private int pictureWidth;
    private int pictureHeight;

    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    // A 1x1 surface that keeps the context current while no window surface is.
    private EGLSurface pbuffer;
    private int program;
    private int texture;
    private SurfaceTexture surfaceTexture;

    /** Opens the back camera and makes the GL context and the texture it previews into. */
    public void setup() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0);
        config = configs[0];
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        pbuffer = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(this);
        surfaceTexture.getTransformMatrix(texMatrix);

        openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void start() {
        camera.startPreview();
    }

    public void pause() {
        camera.stopPreview();
    }

    /** Closes the open camera and previews from the one facing the other way. */
    public void switchCamera() {
        int facing = camera.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        camera.stopPreview();
        camera.release();
        openCamera(facing);
        camera.startPreview();
    }

    public CameraController getCamera() {
        return camera;
    }

    public void addSurface(RenderSurface surface) {
        surface.eglSurface = EGL14.eglCreateWindowSurface(display, config, surface.window,
                new int[]{EGL14.EGL_NONE}, 0);
        surfaces.add(surface);
        requestRender();
    }

    /** Stops drawing into the surface; a surface that was not added is ignored. */
    public void removeSurface(RenderSurface surface) {
        if (surfaces.remove(surface)) {
            EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context);
            EGL14.eglDestroySurface(display, surface.eglSurface);
        }
    }

    /** Draws the latest camera picture into every added surface. */
    public void requestRender() {
        for (RenderSurface surface : surfaces) {
            // A window that cannot take EGL drawing (its EGL surface failed) is skipped.
            if (!EGL14.eglMakeCurrent(display, surface.eglSurface, surface.eglSurface, context)) {
                continue;
            }
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(surface.viewportX, surface.viewportY,
                    surface.viewportWidth, surface.viewportHeight);
            draw(surface.viewportWidth, surface.viewportHeight);
            EGL14.eglSwapBuffers(display, surface.eglSurface);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // A frame may still be delivered after release.
        if (surfaceTexture == null) {
            return;
        }
        EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context);
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        requestRender();
    }

    /** Releases the camera and everything GL; the renderer is not used afterwards. */
    public void release() {
        camera.release();
        surfaceTexture.release();
        surfaceTexture = null;
        EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context);
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        GLES20.glDeleteProgram(program);
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        for (RenderSurface surface : surfaces) {
            EGL14.eglDestroySurface(display, surface.eglSurface);
        }
        surfaces.clear();
        EGL14.eglDestroySurface(display, pbuffer);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
    }

    private void openCamera(int facing) {
        camera = new CameraController(facing);
        camera.setPreviewTexture(surfaceTexture);
        Camera.Size size = camera.getHardwareCamera().getParameters().getPreviewSize();
        pictureWidth = camera.isSideways() ? size.height : size.width;
        pictureHeight = camera.isSideways() ? size.width : size.height;
    }

    /** Draws the texture into the current viewport, filling it and cropping what overflows. */
    private void draw(int width, int height) {
        float scaleX = 1f;
        float scaleY = 1f;
        // Comparing pictureWidth / pictureHeight with width / height without dividing.
        if ((long) pictureWidth * height > (long) width * pictureHeight) {
            scaleX = (float) pictureWidth * height / ((float) width * pictureHeight);
        } else {
            scaleY = (float) width * pictureHeight / ((float) pictureWidth * height);
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scaleX, scaleY);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
