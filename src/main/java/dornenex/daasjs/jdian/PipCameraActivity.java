/*
 * Runs a square picture-in-picture camera screen: a back-camera preview on a TextureView fills the
 * editor area, while a front-camera preview on a SurfaceView sits inside a masked frame chosen
 * from a horizontal thumbnail list. A GLRenderer is created in onStart and released in onStop, and
 * it receives one RenderSurface per view through the surface callbacks. Each preview frame
 * triggers updateBlurBackground using the back view's pixels. Choosing a thumbnail sets the static
 * selectedFrame and reloads that frame's art and mask in the background. Capturing a photo or
 * picking one from the gallery ends in EditorActivity with the image path and selectedFrame.
 */
package dornenex.daasjs.jdian;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import dornenex.daasjs.jdian.render.CameraController;
import dornenex.daasjs.jdian.render.GLRenderer;
import dornenex.daasjs.jdian.render.RenderSurface;
import dornenex.daasjs.jdian.custom_view.CstFrameLayoutPip;
import dornenex.daasjs.jdian.startup.StartupDialogs;
import dornenex.daasjs.jdian.model.Point;
import dornenex.daasjs.jdian.data.PointPresets;
import dornenex.daasjs.jdian.image.ImageUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PipCameraActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Set to this activity in initViews and read by the background tasks, the media scan and the
     * thumbnail adapter; being static, it keeps pointing at this instance until another instance
     * reassigns it.
     */
    public static Context activityContext;
    /**
     * Index of the chosen frame, used as a position in thumbPaths, as an index into
     * PointPresets.points and as the campip folder number; being static, a new instance of this
     * screen starts with the last choice made in the process.
     */
    public static int selectedFrame = 0;

    /**
     * Frame art for selectedFrame, scaled to the square editor size in loadFrameImages and shown
     * in mobyImageView.
     */
    Bitmap frameBitmap;

    /**
     * Design space of 710 by 710 in which the preset points and the mask images are measured;
     * positions and mask sizes are multiplied by scaledWidth or scaledHeight and divided by these
     * values.
     */
    private int referenceWidth = 710;
    private int referenceHeight = 710;

    private ImageView backButton;
    private ImageView galleryButton;
    private ImageView captureButton;
    private ImageView flipButton;
    private ImageView mobyImageView;
    private ImageView blurImageView;
    private FrameLayout editorLayout;
    private SurfaceView frontSurface;
    private TextureView backCameraView;
    private RecyclerView frameList;
    private ArrayList<String> thumbPaths;
    /**
     * Request code that onActivityResult matches to recognise a gallery pick.
     */
    private final int requestPick = 101;

    /**
     * Created anew in each onStart and set to null in onStop, so anything running between onStop
     * and the next onStart must check for null, as loadFrameImages does.
     */
    private GLRenderer cameraController;
    private RenderSurface cameraPreview;
    private SurfaceCallback surfaceCallback;
    private ScreenOffReceiver screenOffReceiver;

    /**
     * Passed to the call chain in updateBlurBackground on every preview frame.
     */
    int blurRadius = 8;

    /**
     * Filled in initViews; after it runs, both display fields and both scaled fields hold the
     * screen's width in pixels, which makes the editor area and the saved photo square.
     */
    int displayHeight;
    int displayWidth;
    int scaledHeight;
    int scaledWidth;

    /**
     * Mask for the front preview, scaled from the 710 space; written in the background half of
     * loadFrameImages and read in its UI half.
     */
    Bitmap patternBitmap = null;
    private CstFrameLayoutPip frontCameraFrame;

    /**
     * Builds an upright bitmap for savePhoto. For the front camera the matrix first flips the
     * image horizontally about its center and then rotates it; for the back camera it only
     * rotates. createBitmap sizes the result to the transformed bounds, so a 4000 by 3000 input
     * rotated by 90 comes back 3000 by 4000, with filtering on.
     */
    private Bitmap rotateBitmap(Bitmap original, int angle) {
        int w = original.getWidth();
        int h = original.getHeight();
        Matrix m = new Matrix();
        if (cameraController.getCamera().getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            m.postScale(-1, 1, w / 2f, h / 2f);
            m.postRotate(angle);
        } else
            m.setRotate(angle);
        return Bitmap.createBitmap(original, 0, 0, w, h, m, true);
    }

    /**
     * Saves a captured JPEG in three steps: onPreExecute on the UI thread shows a non-cancelable
     * wait dialog and snapshots the editor, doInBackground decodes, turns, scales and writes the
     * picture, and onPostExecute opens the editor or shows a toast. AsyncTask runs onPreExecute
     * first, so the dialog exists when onPhotoSaved dismisses it.
     */
    @SuppressLint("StaticFieldLeak")
    private void savePhoto(final byte[] data) {
        new AsyncTask<Void, Void, File>() {

            ProgressDialog progressDialog;
            Bitmap capturedBitmap;

            @Override
            protected File doInBackground(Void... params) {
                // The photo always goes to the same file, .temp/IMG-TEMP.jpeg under the app-named
                // folder on external storage; each capture overwrites the last, since
                // FileOutputStream truncates an existing file.
                File mediaStorageDir = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/" + getString(R.string.app_name));
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }

                // mkdir makes a single level, which is why the app folder is made before the .temp
                // folder inside it.
                File tempPhotoDir = new File(mediaStorageDir.getAbsolutePath()
                        + "/.temp");
                if (!tempPhotoDir.exists()) {
                    tempPhotoDir.mkdir();
                }

                File photoFile = new File(tempPhotoDir, "IMG-TEMP.jpeg");
                FileOutputStream fos = null;

                try {
                    photoFile.createNewFile();
                    fos = new FileOutputStream(photoFile);

                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
                            data.length);

                    // The exif reader is opened on the captured bytes, so the orientation is
                    // the new picture's own.
                    ExifInterface exif = new ExifInterface(
                            new ByteArrayInputStream(data));

                    // EXIF orientation 6 means the image must turn 90 degrees clockwise to stand
                    // upright, 8 means 270 and 3 means 180; a value of 0 is also turned by 90, and
                    // any other value leaves the bitmap as decoded.
                    if (exif.getAttribute("Orientation").equalsIgnoreCase("6")) {
                        bmp = rotateBitmap(bmp, 90);
                    } else if (exif.getAttribute("Orientation").equalsIgnoreCase("8")) {
                        bmp = rotateBitmap(bmp, 270);
                    } else if (exif.getAttribute("Orientation").equalsIgnoreCase("3")) {
                        bmp = rotateBitmap(bmp, 180);
                    } else if (exif.getAttribute("Orientation").equalsIgnoreCase("0")) {
                        bmp = rotateBitmap(bmp, 90);
                    }
                    // Both size arguments are the screen width (see initViews), so the result is
                    // fitted to a square of that side before being written at JPEG quality 100.
                    bmp = ImageUtils.scaleToCover(bmp, displayWidth, displayHeight);

                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    fos.flush();
                    fos.close();

                    //add to Media library
                    MediaScannerConnection.scanFile(activityContext, new String[]{photoFile.getAbsolutePath()},
                            new String[]{"image/jpeg"}, null);
                    return photoFile;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(File savedPhotoFile) {
                onPhotoSaved(savedPhotoFile);
            }

            // On success it hands the file path and the current selectedFrame to EditorActivity
            // and finishes, so going back from the editor does not return to this camera screen.
            protected void onPhotoSaved(File savedPhotoFile) {
                progressDialog.dismiss();
                if (savedPhotoFile != null) {

                    Intent editorIntent = new Intent(activityContext,
                            EditorActivity.class);
                    editorIntent.putExtra("imagePath", savedPhotoFile.getPath());
                    editorIntent.putExtra("selectedFrame", selectedFrame);
                    startActivity(editorIntent);

                    finish();

                } else {
                    Toast.makeText(activityContext, "Try again",
                            Toast.LENGTH_SHORT).show();
                }
            }

            protected void onPreExecute() {
                progressDialog = new ProgressDialog(activityContext);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Taken on the UI thread before the background step starts.
                capturedBitmap = captureEditorBitmap();
            }
        }.execute();
    }

    /**
     * Called once from onCreate: sets the static context and the Calligraphy default font, binds
     * the views and click listeners, makes the editor area a square with the screen's width as its
     * side, loads the thumbnails and the current frame, and registers the screen receiver that
     * onDestroy unregisters.
     */
    private void initViews() {
        activityContext = this;

        CalligraphyConfig
                .initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_poppins_medium))
                        .setFontAttrId(R.attr.fontPath).build());

        backButton = findViewById(R.id.imgBackPip);
        galleryButton = findViewById(R.id.imgGalleryPip);
        captureButton = findViewById(R.id.imgCameraClickPip);
        flipButton = findViewById(R.id.imgFlipPip);
        mobyImageView = findViewById(R.id.ivMobyImagePip);
        frameList = findViewById(R.id.rvPipFramePp);
        editorLayout = findViewById(R.id.flEditorPip);
        frontCameraFrame = findViewById(R.id.flCamFrontPip);
        frontSurface = findViewById(R.id.svFrontPip);
        backCameraView = findViewById(R.id.tvBackCamPip);
        blurImageView = findViewById(R.id.imgBlurPip);

        backButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The three assignments leave displayWidth and displayHeight both equal to widthPixels; on
        // a 1080 by 2160 portrait screen both are 1080.
        displayWidth = displaymetrics.heightPixels;
        displayHeight = displaymetrics.widthPixels;
        displayWidth = displayHeight;

        referenceWidth = 710;
        referenceHeight = 710;
        // Both scaled sizes take displayWidth, so the 710 reference square maps onto a
        // screen-width square: on a 1080-pixel-wide screen each reference pixel becomes about 1.52
        // screen pixels.
        scaledWidth = displayWidth;
        scaledHeight = displayWidth;

        LinearLayout.LayoutParams editorLayoutParams = new LinearLayout.LayoutParams(
                scaledWidth, scaledHeight);
        editorLayout.setLayoutParams(editorLayoutParams);

        // Both loads read from StartupDialogs.tempFile, so it must already point at the folder
        // holding the thumbnail and campip folders.
        loadFrameThumbnails();
        loadFrameImages();


        // Screen off closes this activity; the receiver is registered here, during onCreate, and
        // removed in onDestroy, so it lives for the whole activity.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);


    }

    /**
     * Called from onStart right after a new GLRenderer is made. setup runs before the surface
     * listeners are attached, and those callbacks arrive later on the UI thread, so each surface
     * is added to a renderer that is already set up and started. The preview listener is
     * registered through a static method on CameraController, not on this instance.
     */
    private void startCamera() {
        cameraController.setup();

        surfaceCallback = new SurfaceCallback();
        backCameraView.setSurfaceTextureListener(createTextureListener());
        frontSurface.getHolder().addCallback(surfaceCallback);
        cameraController.start();
        CameraController.setPreviewListener(new CameraController.PreviewListener() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {

                // The frame bytes are not used; updateBlurBackground reads the back TextureView's
                // current pixels instead.
                updateBlurBackground();


            }
        });
    }


    /**
     * Synchronized on the activity, so overlapping preview callbacks run this one at a time.
     * getBitmap gives null while the texture is not yet available, and then nothing is done; any
     * exception from the chain is printed and dropped, so one bad frame does not end the preview
     * callbacks.
     */
    private synchronized void updateBlurBackground() {
        try {

            Bitmap bmpFrame = backCameraView.getBitmap();

            if (bmpFrame != null) {

                com.b.a.a_2.a(activityContext)
                        .a(300.0F)
                        .a(blurRadius)
                        .a(bmpFrame, blurImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the back preview: a RenderSurface wrapping the TextureView's SurfaceTexture is
     * added to the renderer when the texture becomes available and removed when it is destroyed.
     */
    private TextureView.SurfaceTextureListener createTextureListener() {
        return new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                  int width, int height) {
                try {
                    cameraPreview = new RenderSurface(surface, width, height);
                    cameraController.addSurface(cameraPreview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                try {
                    cameraController.removeSurface(cameraPreview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false tells TextureView that it must not release the SurfaceTexture
                // itself, leaving that to the app.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                    int width, int height) {
                try {
                    // The viewport uses displayHeight and displayWidth rather than the new width
                    // and height; both hold the screen width, so the viewport is square.
                    cameraPreview.setViewport(0, 0, displayHeight,
                            displayWidth);
                    cameraController.requestRender();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }

        };
    }

    /**
     * Collects jpg and png files from the thumbnail folder in sorted name order and shows them in
     * a horizontal list; a missing folder gives an empty list rather than an error.
     */
    private void loadFrameThumbnails() {
        thumbPaths = new ArrayList<String>();
        String filePath = StartupDialogs.tempFile + "/myappframepipthumb";
        File frameThumbDirectory = new File(filePath);
        if (frameThumbDirectory.exists()) {
            // Names are sorted, because File.list gives no order and selectedFrame is used both as
            // the list position and as the campip folder number.
            for (String path : new TreeSet<String>(Arrays.asList(frameThumbDirectory.list()))) {
                File currentFile = new File(frameThumbDirectory.getPath() + "/" + path);
                // The suffix check is case-sensitive, so names ending in .JPG or .PNG are left
                // out.
                if (currentFile.getName().endsWith("jpg") || currentFile.getName().endsWith("png")) {
                    thumbPaths.add(currentFile.getPath());
                }
            }
        }

        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        FrameThumbAdapter frameThumbAdapter = new FrameThumbAdapter();
        frameList.setAdapter(frameThumbAdapter);
    }

    /**
     * Loads the art and mask of selectedFrame off the UI thread, then places the masked front
     * preview on the UI thread. Each click on a new thumbnail starts another such task, and all of
     * them write the same frameBitmap and patternBitmap fields.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadFrameImages() {
        new AsyncTask<Void, Void, Void>() {

            Point point;

            @Override
            protected Void doInBackground(Void... params) {
                frameBitmap = BitmapFactory.decodeFile(StartupDialogs.tempFile
                        + "/myappcampip/campip" + selectedFrame + "/pimg.png");
                // A frame whose art or mask fails to load cancels the task, so onPostExecute is
                // skipped and the screen keeps what it shows.
                if (frameBitmap == null) {
                    cancel(false);
                    return null;
                }
                // Scale frame bitmap according to resolution
                frameBitmap = Bitmap.createScaledBitmap(frameBitmap, scaledWidth,
                        scaledHeight, false);

                //photo box coordinates
                PointPresets presets = new PointPresets();
                // The preset index is selectedFrame, so PointPresets must hold an entry for every
                // thumbnail position.
                point = presets.points.get(selectedFrame);

                patternBitmap = BitmapFactory.decodeFile(StartupDialogs.tempFile + "/myappcampip/campip" + selectedFrame + "/ptrns.png");
                if (patternBitmap == null) {
                    cancel(false);
                    return null;
                }

                // The mask keeps its own proportions and is scaled by the same factor as the
                // screen: a 355 by 300 mask on a 1080-wide screen becomes 1080*355/710 = 540 by
                // 1080*300/710 = 456. Multiplying before dividing keeps integer precision.
                patternBitmap = Bitmap.createScaledBitmap(patternBitmap, scaledWidth * patternBitmap.getWidth() / referenceWidth,
                        scaledHeight * patternBitmap.getHeight() / referenceHeight, false);


                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                frontCameraFrame.setMask(patternBitmap);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(patternBitmap.getWidth(), patternBitmap.getHeight());
                // Preset points are in the 710 space too; a point at x 100 lands 1080*100/710 =
                // 152 pixels from the left.
                lp.leftMargin = scaledWidth * point.x / referenceWidth;
                lp.topMargin = scaledHeight * point.y / referenceHeight;

                frontCameraFrame.setLayoutParams(lp);

                // square front preview sized to the larger mask side, centered on the mask
                int size = 0;
                if (patternBitmap.getWidth() > patternBitmap.getHeight()) {
                    size = patternBitmap.getWidth();
                } else {
                    size = patternBitmap.getHeight();
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);

                // The square overhangs the mask's shorter side by a negative margin of half the
                // difference: for 540 by 456 the size is 540 and the top margin is -(540-456)/2 =
                // -42. Equal sides leave no margin.
                if (patternBitmap.getWidth() > patternBitmap.getHeight()) {
                    params.setMargins(0, -(patternBitmap.getWidth() - patternBitmap.getHeight()) / 2,
                            0, 0);
                } else if (patternBitmap.getWidth() < patternBitmap.getHeight()) {
                    params.setMargins(-(patternBitmap.getHeight() - patternBitmap.getWidth()) / 2,
                            0, 0, 0);
                }
                frontSurface.setLayoutParams(params);

                frontCameraFrame.invalidate();

                // A render is requested so the front preview is redrawn at its new size and
                // position at once, unless onStop has released the renderer meanwhile.
                if (cameraController != null) {
                    cameraController.requestRender();
                }

                mobyImageView.setImageBitmap(frameBitmap);

            }
        }.execute();
    }


    /**
     * Builds editorLayout's drawing cache, makes a bitmap from it and then destroys the cache, so
     * no cache is kept between calls.
     */
    public Bitmap captureEditorBitmap() {
        editorLayout.postInvalidate();
        editorLayout.setDrawingCacheEnabled(true);
        editorLayout.buildDrawingCache();
        Bitmap capturedBitmap = Bitmap.createBitmap(editorLayout
                .getDrawingCache());
        editorLayout.destroyDrawingCache();
        return capturedBitmap;
    }

    /**
     * Resolves a gallery content Uri to a file path by reading the MediaStore DATA column of the
     * first row, and closes the cursor before returning. It expects the query to return at least
     * one row.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String imagePath = cursor.getString(column_index);
        cursor.close();
        return imagePath;
    }


    /**
     * Wraps the base context with Calligraphy so that inflated views pick up the default font set
     * in initViews.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();
            // Unlocking the device does nothing; only screen-off acts.
            if (strAction.equals(Intent.ACTION_USER_PRESENT)) {

            } else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                // Finishing here leads to onStop, which pauses and releases the renderer.
                finish();
            }
        }
    }

    /**
     * Handles only a successful gallery pick: its path and the current selectedFrame go to
     * EditorActivity, and this screen finishes; a cancelled pick leaves the camera screen as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == requestPick) {
                Intent editorIntent = new Intent(activityContext,
                        EditorActivity.class);
                assert data != null;
                editorIntent.putExtra("imagePath", getPathFromUri(data.getData()));
                editorIntent.putExtra("selectedFrame", selectedFrame);
                startActivity(editorIntent);
                finish();
            }
        }
    }

    /**
     * Buttons are told apart by view id. The capture button asks the hardware camera behind the
     * renderer's current camera for a picture with only the JPEG callback, whose bytes go to
     * savePhoto; the flip button asks the renderer to switch cameras.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            onBackPressed();
        } else if (v.getId() == galleryButton.getId()) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, requestPick);
        } else if (v.getId() == captureButton.getId()) {
            cameraController.getCamera().getHardwareCamera()
                    .takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            savePhoto(data);
                        }
                    });
        } else if (v.getId() == flipButton.getId()) {
            cameraController.switchCamera();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_camera);

        // A builder with no detections set yields a VM policy that checks nothing, replacing any
        // earlier VM policy for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh renderer on each start pairs with the release in onStop; startCamera must
        // follow, since it calls setup and start on this instance.
        cameraController = new GLRenderer();
        startCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears keep-screen-on so the display may time out while this screen is stopped.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The next onStart adds a new callback, so this one goes.
        frontSurface.getHolder().removeCallback(surfaceCallback);
        try {
            // pause precedes release, and the field is cleared only after both have returned.
            cameraController.pause();
            cameraController.release();
            cameraController = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initViews.
        unregisterReceiver(screenOffReceiver);
    }

    /**
     * Shows one thumbnail per entry of thumbPaths and marks selectedFrame with a black card; its
     * constructor initializes the ImageLoader singleton each time an adapter is made.
     */
    private class FrameThumbAdapter extends RecyclerView.Adapter {

        ImageLoader imageLoader;
        DisplayImageOptions displayOptions;

        FrameThumbAdapter() {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400)).build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

            // Options for list items: the view is cleared before each load, the launcher icon
            // stands in for empty or failed paths, and images are decoded downsampled by powers of
            // two in RGB_565.
            displayOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(0).displayer(new SimpleBitmapDisplayer()).build();

        }

        @Override
        public int getItemCount() {
            return thumbPaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindThumbHolder((ThumbHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbHolder(parent, viewType);
        }

        public ThumbHolder createThumbHolder(ViewGroup parent, int viewType) {
            return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, null));
        }

        public void bindThumbHolder(final ThumbHolder holder, int position) {
            // The click handler keeps this position; a rebind after notifyDataSetChanged installs
            // a new handler with the holder's current position.
            final int adapterPosition = holder.getAdapterPosition();

            imageLoader.displayImage(Uri.parse("file://" + thumbPaths.get(adapterPosition)).toString(), holder.thumbImage, displayOptions);

            if (selectedFrame == adapterPosition) {
                holder.borderCard.setCardBackgroundColor(activityContext.getResources().getColor(R.color.black));
            } else {
                holder.borderCard.setCardBackgroundColor(activityContext.getResources().getColor(R.color.color_5));
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current frame does nothing. Otherwise the new index is stored,
                    // its art and mask reload in the background, and every item rebinds so the
                    // highlight moves.
                    if (selectedFrame == adapterPosition) {
                        return;
                    }
                    selectedFrame = adapterPosition;

                    loadFrameImages();

                    FrameThumbAdapter.this.notifyDataSetChanged();
                }
            });

        }

        /**
         * Holds the item's container, which takes the clicks, the thumbnail image and the card
         * whose background marks the selection.
         */
        private class ThumbHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            ImageView thumbImage;
            CardView borderCard;

            ThumbHolder(View view) {
                super(view);
                container = view.findViewById(R.id.llMainPp);
                thumbImage = view.findViewById(R.id.ivPiptinyPp);
                borderCard=view.findViewById(R.id.cvPipFrameBorderPp);
            }

        }
    }

    /**
     * Attaches the front preview: on creation a RenderSurface for the SurfaceView's surface is
     * added to the renderer, on resize its viewport takes the new size, and on destruction it is
     * removed. If the renderer or preview is null, the resulting exception is printed and dropped.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        private RenderSurface preview;

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            try {
                preview.setViewport(0, 0, width, height);
                cameraController.requestRender();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                preview = new RenderSurface(surfaceHolder.getSurface(),
                        surfaceHolder.getSurfaceFrame().width(), surfaceHolder
                        .getSurfaceFrame().height());
                cameraController.addSurface(preview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                cameraController.removeSurface(preview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
